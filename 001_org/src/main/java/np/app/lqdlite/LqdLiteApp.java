/*
 * Application singleton for the lite edition. Its constructor turns off custom filters and puts
 * lite images into static fields shared by alert dialogs, the video player and the player popover.
 * `init` then loads the OpenCV native library, checks OpenCL status, loads the user's camera
 * profiles into the shared `CameraLibrary`, and applies CSS.
 */
package np.app.lqdlite;

import java.util.List;

import javafx.scene.image.Image;

import np.app.fixflick.FxApp;
import np.app.fixflick.control.PopOverPlayerTools;
import np.app.fixflick.control.Toolbar;
import np.app.fixflick.control.VideoEditorCutSection;
import np.app.fixflick.control.VideoPlayerV;
import np.app.fixflick.usercalib.UserCameras;

import org.op.opencv.CvLib;
import org.op.opencv.profile.CameraLibrary;
import org.op.tools.app.AppDescriptor;
import org.op.tools.app.AppFace;
import org.op.tools.fx.dialogs.AlertDialog;
import org.op.tools.os.OsTools;

public class LqdLiteApp extends FxApp {
	
	/**
	 * Built once from the Windows and Mac property files named by `FACE`.
	 */
	private static final AppDescriptor appDescriptor = new AppDescriptor(FACE.getPropFileWin(), FACE.getPropFileMac());
	
	/**
	 * singleton accessor
	 */
	public static LqdLiteApp getApp() {
		// Creates the instance lazily in the inherited `theInstance` field. The cast succeeds only
		// when that field holds a `LqdLiteApp`.
		if (theInstance == null) {
			theInstance = new LqdLiteApp();
		}
		
		return (LqdLiteApp) theInstance;
	}
	
	/**
	 * sets up the images used by the lite app
	 */
	public LqdLiteApp() {
		
		// lite app without custom filters
		VideoEditorCutSection.ALLOW_CUSTOM_FILTERS = false;
		
		// The alert icons are replaced only on Mac; other systems keep whatever `AlertDialog`
		// already holds.
		if (OsTools.isOsMac()) {
			AlertDialog.IMG_ASK = new Image(AppFace.get().getImageResource("mac_icon_ask.png").toExternalForm());
			AlertDialog.IMG_ERROR = new Image(AppFace.get().getImageResource("mac_icon_error.png").toExternalForm());
			AlertDialog.IMG_WARN = new Image(AppFace.get().getImageResource("mac_icon_warn.png").toExternalForm());
			AlertDialog.IMG_INFO = new Image(AppFace.get().getImageResource("mac_icon_info.png").toExternalForm());			
		}
		// These are static fields, so the images apply to every player and popover, not only to
		// this app object.
		VideoPlayerV.IMG_PLAY = new Image(AppFace.get().getImageResource("icon2-play.png").toExternalForm());
		VideoPlayerV.IMG_PAUSE = new Image(AppFace.get().getImageResource("icon2-pause.png").toExternalForm());
		VideoPlayerV.IMG_SOUND_ON = new Image(AppFace.get().getImageResource("icon2-sound.png").toExternalForm());
		VideoPlayerV.IMG_SOUND_OFF = new Image(AppFace.get().getImageResource("icon2-nosound.png").toExternalForm());
		
		PopOverPlayerTools.IMG_SAVEFRAME = new Image(AppFace.get().getImageResource("icon2-cam.png").toExternalForm());
	}

	@Override
	public AppDescriptor getAppDesc() {
		return appDescriptor;
	}

	@Override
	public Toolbar getToolbar()
	{
		return super.getToolbar();
	}
	
	protected void init()
	{
		// The native library is loaded before the OpenCL check and the camera loading run.
		CvLib.loadLibrary();
		
		checkOclStatus();
		
		// The user camera profiles go into the shared `CameraLibrary`, which `CameraSubmitter`
		// later reads by camera name.
		List camsUser = new UserCameras().loadCameras();
		CameraLibrary.getInstance().setCamsUser(camsUser);
		
		initCss();
	}	
}
