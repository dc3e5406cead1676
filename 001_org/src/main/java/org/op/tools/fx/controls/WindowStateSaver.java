package org.op.tools.fx.controls;

import javafx.stage.Stage;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.UiOptionsStore;
import org.op.tools.os.OsTools;

/**
 * Saves a stage's bounds as "x#y#width#height", or marks the stored value as maximized.
 */
final class WindowStateSaver implements Runnable {

    private Stage stage;
    private int optionId;

    WindowStateSaver( Stage stage,int optionId) {
        this.stage = stage;
        this.optionId = optionId;
    }

    @Override
    public final void run() {
        try {
            // Mac always saves the live bounds; the other systems save them only when the window
            // is not maximized.
            if (!stage.isMaximized() || OsTools.isOsMac()) {
                String opt = "" + (int) stage.getX() + "#";
                opt += (int) stage.getY() + "#";
                opt += (int) stage.getWidth() + "#";
                opt += (int) stage.getHeight();

                UiOptionsStore.getInstance().setOption(optionId,opt);
            } else {
                String opt;
                
                // On other cases the last unmaximized bounds are kept; nothing is written if none
                // were stored yet.
                if ((opt = UiOptionsStore.getInstance().getOption(optionId)) != null) {
                    // keep the last bounds and mark them as maximized
                    opt = opt.replace("max", "");

                    opt="max"+opt;
                    
                    UiOptionsStore.getInstance().setOption(optionId,opt);
                }
            }
        } catch (Exception e) {
            JavaApplication.log(e);
        }
    }
}
