/*
 * Window toolbar controller that adds maximize/restore, minimize, close, buy, about and menu
 * buttons to the shared toolbar. Its window handlers act on rootScene's stage, and
 * setMaximizedButtonImage swaps the maximize button's id to match the stage state. checkLicense
 * should run once rootScene is set. It may remove the buy button, then registers the maximize
 * listener and sets the initial button id. The listener and id steps do nothing while rootScene is
 * null.
 */
package np.app.videoimprove.face.ash.control;

import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinDef;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import np.app.fixflick.control.Toolbar;
import np.app.videoimprove.face.ash.wrap.AshAppWrap;
import np.app.videoimprove.face.ash.wrap.AshInetWrap;
import np.app.videoimprove.face.ash.wrap.AshLicenseCheck;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;

public class ToolbarAsh extends Toolbar {

    @FXML
    public Button fxBtnMyAsh;
    @FXML
    public Button fxBtnMaximize;
    @FXML
    public Button fxBtnBuy;
    @FXML
    public HBox fxHbTabs;
    @FXML
    public ImageView fxImgTitle;

    private final static String STR_URL_MAILBUTTON = "http://linktarget.example/linktarget/?product=0046&target=feedback&edition=";

    /**
     * Keeps the maximize button id in step when the stage is maximized or restored by any means,
     * not only by this button.
     */
    protected void addMaximizedListener() {
	if (rootScene != null) {
	    rootScene.getStage().maximizedProperty().addListener(new ChangeListener<Boolean>() {
		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
		    setMaximizedButtonImage();
		}
	    });
	}
    }

    public void checkLicense() {
	AshLicenseCheck lc = new AshLicenseCheck();
	int level = lc.getLicenseLevel(null);
	// Only license level 3 removes the buy button; every other level keeps it.
	if (level == 3) {
	    FxTools.removeControlFromParent(fxBtnBuy);
	}
	addMaximizedListener();
	setMaximizedButtonImage();
    }

    @FXML
    public void fxHandleBtnAbout() {
	// Each click loads a fresh dialog and fills in the version, logo and manual path before
	// showing it.
	FxRootControl fxrc = FxTools.load(AppFace.get().getFxml("AboutDialogAsh"));
	AboutDialogAsh ad = (AboutDialogAsh) fxrc.controller;

	String appVersion = JavaApplication.getApp().getFullVersionInfo();
	ad.setVersion(appVersion);
	ad.fxImgLogo.setImage(AppFace.get().getHeaderImage());
	ad.setManualPdfPath(JavaApplication.getLabel("manpath"));

	ad.show(fxrc, JavaApplication.getLabel("ttabout"), true);
    }

    @FXML
    public void fxHandleBtnBuy() {
	// The window handle from the app wrap is passed along to the native menu-item call.
	AshAppWrap appWrap = (AshAppWrap) AppFace.get().getAppWrap();
	WinDef.HWND hw = appWrap.getCheckedHwnd();
	AshInetWrap.theInstance.ainet_ProcessMenuItem(hw, 2);
    }

    @FXML
    public void fxHandleBtnClose() {
	rootScene.getStage().close();
    }

    public void fxHandleBtnMail() {
	AshInetWrap.theInstance.ainet_OpenWebTargetInBrowser(new WString("feedback"));
    }

    @FXML
    public void fxHandleBtnMax() {
	// Only the stage is toggled here; the button id follows through the listener from
	// addMaximizedListener.
	boolean ismax = rootScene.getStage().isMaximized();
	rootScene.getStage().setMaximized(!ismax);
    }

    @FXML
    public void fxHandleBtnMin() {
	rootScene.getStage().setIconified(true);
    }

    @FXML
    public void fxHandleBtnMyAsh() {
	AshAppWrap appWrap = (AshAppWrap) JavaApplication.getApp().getFace().getAppWrap();
	appWrap.getMenuMyAshampoo().getContextMenu().show(fxBtnMyAsh, Side.BOTTOM, 10, 10);
    }

    @Override
    public void initialize() {
	super.initialize();
	// the newer-version link is not used here
	FxTools.removeControlFromParent(fxHypNewerVersion);
    }

    private void setMaximizedButtonImage() {
	if (rootScene != null) {
	    boolean ismax = rootScene.getStage().isMaximized();
	    if (ismax) {
		// The id lets the stylesheet pick the restore or maximize look.
		fxBtnMaximize.setId("tbbtnrestore");
	    } else {
		fxBtnMaximize.setId("tbbtnmax");
	    }
	}
    }

}
