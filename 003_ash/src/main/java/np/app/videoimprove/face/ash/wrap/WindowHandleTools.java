/*
 * Finds the Win32 handle of the main JavaFX window by searching for a top-level window whose title
 * equals the main stage title. The handle is cached in a static field for AshAppWrap.check and
 * shutDown.
 */
package np.app.videoimprove.face.ash.wrap;

import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;

import javafx.stage.Stage;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.JavaFxApplication;
import org.op.tools.logging.Logger;

public class WindowHandleTools {

    public static WinDef.HWND getNativeWindowHandle() {
        // A null result is not cached, so a failed lookup is retried on the next call. A found
        // handle is kept even if the stage title changes later.
        if (nativeWindowHandle == null) {
            nativeWindowHandle = retrieveNativeWindowHandle();
        }
        return nativeWindowHandle;
    }

    // Finds the native window by the title of the main stage
    private static WinDef.HWND retrieveNativeWindowHandle() {
        try {
            Logger.getLogger().logStep("getNativeWindowHandle()", 500);
            // Any failure, such as an app that is not a JavaFxApplication or a missing main stage,
            // is logged and gives null.
            JavaFxApplication fxapp = (JavaFxApplication) (Object) JavaApplication.getApp();
            Stage stage = fxapp.getMainStage();
            String stageTitle = stage.getTitle();
            WinDef.HWND hWnd = User32.INSTANCE.FindWindow(null, stageTitle);
            return hWnd;
        } catch (Throwable e) {
            JavaApplication.log("Error getting Window Handle:");
            JavaApplication.log(e);
            return null;
        }
    }

    private static WinDef.HWND nativeWindowHandle = null;
}
