/*
 * Abstract JavaFX application base that supplies app-specific values to the shared framework:
 * icons, database and log paths, license level, property file, tutorial images and links. Both
 * constructors run init, which installs database-backed readers and writers into library
 * singletons, loads the OpenCV library and user camera profiles, prepares dialog CSS and starts
 * font loading. Option 53 acts as a running flag: checkAppNotExitedProperly sets it and onShutDown
 * clears it. onShutDown drains the option and job stores before stopping threads and processes,
 * then halts the JVM.
 */
package np.app.fixflick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import np.app.fixflick.control.Toolbar;
import np.app.fixflick.db.DataBaseInitializer;
import np.app.fixflick.db.JobCachedMetaReader;
import np.app.fixflick.db.JobCachedMetaWriter;
import np.app.fixflick.db.JobPersistor;
import np.app.fixflick.db.PresetReader;
import np.app.fixflick.db.StoredImageReader;
import np.app.fixflick.db.StoredImageWriter;
import np.app.fixflick.db.VideoThumbReader;
import np.app.fixflick.db.VideoThumbWriter;
import np.app.fixflick.license.FxLicenseCheck;
import np.app.fixflick.usercalib.UserCameras;

import org.op.opencv.CvLib;
import org.op.opencv.profile.CameraLibrary;
import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.app.license.BasicLicenseManager;
import org.op.tools.db.DbTools;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.db.options.MiscDataStore;
import org.op.tools.db.options.UiOptionsStore;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.FxFontTools;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.JavaFxApplication;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.logging.Logger;
import org.op.tools.os.OsTools;
import org.op.tools.threading.NpThreadPool;
import org.op.tools.threading.ProcessTools;
import org.op.tools.threading.SemaphoreTools;
import org.op.tools.threading.ThreadTools;
import org.op.video.job.DefaultExportSettingsStore;
import org.op.video.job.JobFactory;
import org.op.video.job.JobMetaProperties;
import org.op.video.job.JobThumbnailUpdater;
import org.op.video.job.VideoThumbnails;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;
import org.op.video.storedimages.StoredImageLibrary;

public abstract class FxApp extends JavaFxApplication {

    /**
     * Process-wide instance returned by both getApp overloads; null until something assigns it.
     */
    public static FxApp theInstance = null;

    public static FxApp getApp() {
	return getApp(false);
    }

    /**
     * The verbose flag is ignored, and the result may be null.
     */
    public static FxApp getApp(boolean verbose) {
	return theInstance;
    }

    /**
     * Set by setLauncher and returned by getLauncher; null until set.
     */
    private Application launcher = null;

    /**
     * init runs inside the constructor, so an override in a subclass runs before that subclass's
     * own field initializers.
     */
    public FxApp() {
	init(false);
    }

    public FxApp(boolean splash) {
	init(splash);
    }

    /**
     * onShutDown resets option 53 to false, so it stays true only when a run ends without reaching
     * that step.
     */
    public void checkAppNotExitedProperly() {
	AppOptionsStore.getInstance().setOption(53, true);
    }

    public void checkOclStatus() {
    }

    /**
     * On Windows this returns 11 images in the listed size order; on other systems it returns just
     * the single app icon.
     */
    @Override
    public Image[] getAppIconsMultiSize() {
	List<Image> icons = new ArrayList<>();
	if (OsTools.isOsWindows()) {
	    int[] sizes = new int[] { 16, 32, 48, 256, 20, 24, 40, 60, 72, 96, 80 };
	    String iconUrl = getAppIconUrl().toExternalForm();
	    Image icon = null;
	    for (int size : sizes) {
		// try to load square icons
		// by convention icons have names like this
		// icon16.png
		try {
		    // Example: ".../icon.png" with size 32 becomes ".../icon32.png"; replace changes every
		    // ".png" in the URL, not only the suffix.
		    String sizequrl = iconUrl.replace(".png", size + ".png");
		    // The check looks at the local file system after stripping "file:/", so only file URLs
		    // can pick up a square icon; otherwise the base icon is scaled to size by size,
		    // keeping its ratio and smoothing.
		    if (new File(sizequrl.replace("file:/", "")).exists()) {
			// has square icon
			icon = new Image(sizequrl);
		    } else {
			// square icon not found - rescale normal icon
			icon = new Image(iconUrl, size, size, true, true);
		    }
		} catch (Exception ex) {
		    // rescale normal icon
		    icon = new Image(iconUrl, size, size, true, true);
		}
		icons.add(icon);
	    }
	} else {
	    icons.add(this.getAppIcon());
	}
	Image[] arr = new Image[icons.size()];
	arr = icons.toArray(arr);
	return arr;
    }

    @Override
    public String getAppLanguage() {
	// String.valueOf turns a null locale into the text "null".
	return String.valueOf(FxTools.getLocale());
    }

    @Override
    public String[] getAppLicensingNames() {
	return new String[] { getAppDesc().appName };
    }

    @Override
    public String getDataBasePath() {
	// The file name is appended with no separator added, so the path is only valid if the writable
	// directory string ends with one.
	String writeableDir = OsTools.getWritableDir(getAppDesc().folderName);
	return writeableDir + this.getDbFileName();
    }

    @Override
    public Application getLauncher() {
	return this.launcher;
    }

    @Override
    public int getLicenseLevel() {
	try {
	    // Option 0 holds the license key; any failure, such as a missing key or a checker error,
	    // is logged and reported as level 0.
	    String licenseKey = AppOptionsStore.getInstance().getOption(0);
	    return FxLicenseCheck.getLicenseChecker().getLicenseLevel(licenseKey);
	} catch (Exception ex) {
	    log(ex);
	}
	return 0;
    }

    @Override
    public BasicLicenseManager getLicenseManager() {
	return null;
    }

    /**
     * Example: a database path "/data/App/fix.db" with file name "fix.db" gives "/data/App/";
     * replace removes every occurrence of the name.
     */
    @Override
    public String getLoggerPath() {
	// put log file in the same folder as db file
	return this.getDataBasePath().replace(getDbFileName(), "");
    }

    /**
     * Assigned only through setMainStage, which also attaches the popover listeners.
     */
    private Stage mainStage;

    @Override
    public Stage getMainStage() {
	return mainStage;
    };

    @Override
    public Pane getOverlayPane() {
	// Requires the main stage's scene to be a RootScene; otherwise the cast throws, and a null
	// stage fails too.
	return ((RootScene) getMainStage().getScene()).getOverlayPane();
    }

    @Override
    public String getPropertiesFile() {
	if (OsTools.isOsMac()) {
	    return AppFace.get().getPropFileMac();
	} else {
	    return AppFace.get().getPropFileWin();
	}
    }

    public Toolbar getToolbar() {
	return ((RootScene) mainStage.getScene()).getToolbar();
    }

    /**
     * Reads a ";"-separated label of resource names, skips empty entries and loads each as an
     * image. A missing resource makes getResource return null, and that entry is skipped by the
     * inner catch. An outer failure returns whatever was collected so far.
     */
    @Override
    public List<Image> getTutorialImages() {
	List<Image> list = new ArrayList<>();
	try {
	    /** tutimages IS A LIST OF TUTORIAL IMAGE SOURCES FOR WINDOWS */
	    /**
	     * tutimagesmac IS A LIST OF TUTORIAL IMAGE SOURCES FOR MAC WHICH MIGHT DIFFER FROM WINDOWS
	     * VERSIONS
	     */
	    String tutimageslabelname = "tutimages";
	    if (OsTools.isOsMac()) {
		// String.valueOf maps a missing label to "null", which is why that text counts as absent
		// here.
		String macimages = String.valueOf(getLabel("tutimagesmac"));
		if (!macimages.equals("null") && macimages.length() > 0) {
		    tutimageslabelname = "tutimagesmac";
		}
	    }
	    String tutimagespath = getLabel(tutimageslabelname);
	    String[] images = tutimagespath.split(";");
	    for (String s : images) {
		if (s == null || s.length() <= 0) {
		    continue;
		}
		try {
		    // getClass() is the runtime subclass, so relative resource names resolve against that
		    // subclass's package.
		    String url = getClass().getResource(s).toExternalForm();
		    Image im = new Image(url);
		    list.add(im);
		} catch (Exception ex) {
		}
	    }
	} catch (Exception ex) {
	}
	return list;
    }

    @Override
    public String[] getWebLinks() {
	// Each entry is a display name and a URL joined by "###".
	return new String[] { "WWW###https://www.videoapp.example",
		"YouTube###https://www.youtube.com/channel/UCexamplechannel/videos",
		"Instagram###https://www.instagram.com/examplevideoapp/",
		"facebook###https://www.facebook.com/ExampleVideoApp" };
    }

    /**
     * The database hooks are installed before the native library, camera profiles, CSS and fonts
     * are loaded.
     */
    protected void init(boolean createSplash) {
	log("JAR path: " + getCurrentJarPath());
	if (usesRmi()) {
	    RmiLaunch.checkWindowsOs();
	}
	initDbReadersWriters();
	CvLib.loadLibrary();
	checkOclStatus();

	UserCameras uc = new UserCameras();
	// Profiles loaded from UserCameras become the user camera set in the shared CameraLibrary.
	List userCams = uc.loadCameras();
	CameraLibrary.getInstance().setCamsUser(userCams);

	initCss();
	FxFontTools.beginLoadFonts();
    }

    public void initCss() {
	List<String> css = getCssFiles();
	// Replaces the dialog stylesheet array with a fresh copy of getCssFiles each time it is
	// called.
	FxDialogs.cssSheets = new String[css.size()];
	FxDialogs.cssSheets = css.toArray(FxDialogs.cssSheets);
    }

    @Override
    public void initDatabase() {
	// The database path must be set before the initializer runs, since it works against that file.
	DbTools.setDbFilePath(this.getDataBasePath());
	new DataBaseInitializer().initializeDatabase();
    }

    /**
     * These assignments replace process-wide hooks, so every later job, thumbnail, stored-image
     * and preset lookup goes through these database classes.
     */
    protected void initDbReadersWriters() {
	JobFactory.getInstance().setFileMetaCachedReader(new JobCachedMetaReader());
	JobFactory.getInstance().setFileMetaCachedWriter(new JobCachedMetaWriter());
	VideoThumbnails.VT_CACHE_READER = new VideoThumbReader();
	VideoThumbnails.VT_CACHE_WRITER = new VideoThumbWriter();
	StoredImageLibrary.getInstance().setReader(new StoredImageReader());
	StoredImageLibrary.getInstance().setWriter(new StoredImageWriter());
	JobMetaProperties.JOBPRESETLOADER = new PresetReader();
    }

    @Override
    public void initStringMap() {

	// Fills the shared string map with service endpoint URLs under short keys that other code
	// looks up by name.
	stringMap.put("urlerror", "https://www.videoapp.example/inapp/vi/errorreport.php");
	stringMap.put("urlhomepage", "https://www.videoapp.example");
	stringMap.put("urldownloadffmpeg", "https://www.videoapp.example/downloads/ffmpeg/bin/");
	stringMap.put("urlsubmitcam", "https://www.videoapp.example/inapp/vi/submitcam.php");
	stringMap.put("urlcontactus", "https://www.videoapp.example/inapp/vi/contactus.php");
	stringMap.put("urlfeedback", "https://www.videoapp.example/inapp/vi/feedback.php");
	stringMap.put("urlsocial", "https://www.facebook.com/ExampleVideoApp");
	stringMap.put("urllpl", "https://www.videoapp.example/downloads/27349/");
	stringMap.put("urllicensecheck", "https://www.videoapp.example/inapp/vi/license.php");
	stringMap.put("urltrialcheck", "https://www.videoapp.example/inapp/vi/trial.php");
    }

    public boolean isLightroomPlugin() {
	// A case-insensitive substring match on the edition; a null edition throws.
	return getAppDesc().edition.toLowerCase().indexOf("adobe lightroom plugin") >= 0;
    }

    @Override
    public void onShutDown() {
	// Order matters: the running flag is cleared and pending option and job writes are awaited
	// before the thread pool is shut down and the logger finishes. External processes, temp files,
	// threads and semaphores come after.
	try {
	    Logger.getLogger().logStep("onShutDown()", 700);
	    getFace().getAppWrap().shutDown();
	    AppOptionsStore.getInstance().setOption(53, false);
	    JobThumbnailUpdater.getInstance().stop();
	    JobPersistor.getInstance().waitForFinish();
	    AppOptionsStore.getInstance().waitForFinish();
	    UiOptionsStore.getInstance().waitForFinish();
	    MiscDataStore.getInstance().waitForFinish();
	    DefaultExportSettingsStore.getInstance().waitForFinish();
	    NpThreadPool.getInstance().shutdownNow();
	    JavaApplication.getApp().getLogger().finish();
	    FfMpegExecutor.destroyAll();
	    FileTools.deleteTempFiles();
	    ThreadTools.terminate();
	    ProcessTools.terminateForcibly();
	    SemaphoreTools.terminate();
	} finally {
	    // halt runs even if a step above threw, skipping the remaining steps and any shutdown
	    // hooks, and always exits with code 0.
	    Runtime.getRuntime().halt(0);
	}
    }

    public void setLauncher(FxAppLaunch launcher) {
	this.launcher = launcher;
    }

    /**
     * Each call adds new listeners, so calling it twice on one stage closes popovers twice per
     * event.
     */
    public void setMainStage(Stage mainStage) {
	this.mainStage = mainStage;
	this.mainStage.iconifiedProperty().addListener(new ChangeListener<Boolean>() {
	    @Override
	    public final void changed(ObservableValue<? extends Boolean> obs, Boolean o, Boolean n) {
		// n is the new value: popovers close when the window is minimized.
		if ((Boolean) n) {
		    PopOverCreator.closeAllPops(true, false);
		}
	    }
	});

	this.mainStage.focusedProperty().addListener(new ChangeListener<Boolean>() {
	    @Override
	    public final void changed(ObservableValue<? extends Boolean> obs, Boolean o, Boolean n) {
		// Popovers also close whenever the main window loses focus.
		if (!(Boolean) n) {
		    PopOverCreator.closeAllPops(true, false);
		}
	    }
	});
	this.installCloseEventHandler(this.mainStage);
    }

    protected final boolean usesRmi() {
	if (OsTools.isOsWindows()) {
	    return false;
	}
	return false;
    }

}
