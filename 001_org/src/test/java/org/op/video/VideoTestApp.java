package org.op.video;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import np.app.fixflick.db.DataBaseInitializer;

import org.op.opencv.CvLib;
import org.op.tools.app.AppDescriptor;
import org.op.tools.app.ILabelProvider;
import org.op.tools.app.JavaApplication;
import org.op.tools.app.license.BasicLicenseManager;
import org.op.tools.db.DbTools;
import org.op.tools.fx.FxTestApp;

/**
 * The least of the application that the video core reads, set up in the order of the program's
 * JavaFxApplication and FxApp, without a UI: a face (the test face, which has no watermark images),
 * an application giving labels as their keys, no app properties and an unlicensed level, a
 * temporary data folder holding the database of the options, and the OpenCV natives. An
 * application another test has started is used as it is. Test media are made with ffmpeg's lavfi
 * sources.
 */
public class VideoTestApp {

	private static AppDescriptor DESC;
	private static File dataDir;

	/** starts the application once and returns a new empty folder for the test's files */
	public static synchronized File start() throws Exception {
		// A null dataDir means not yet started. Later calls only make a new job folder.
		if (dataDir == null) {
			// read when JavaApplication is loaded
			if (System.getProperty("lqd.opt.face") == null) {
				// Only when unset, so a face set by a running FxTestApp is kept.
				System.setProperty("lqd.opt.face", FxTestApp.Face.class.getName());
			}
			dataDir = Files.createTempDirectory("videotest").toFile();
			// When another test already made an application, it is used as it is, and DESC stays
			// null.
			if (JavaApplication.getApp() == null) {
				DESC = new AppDescriptor(null, null);
				DESC.appName = "videotest";
				DESC.appVersion = "1.0";
				DESC.folderName = "videotest";
				DESC.dbFile = "videotest.db3";
				new App();
				DbTools.setDbFilePath(new File(dataDir, DESC.dbFile).getAbsolutePath());
				new DataBaseInitializer().initializeDatabase();
			}
			// The OpenCV natives are loaded once, whichever application is used.
			CvLib.loadLibrary();
		}
		// Each call gets a new folder under the shared data folder, so tests do not see each
		// other's files.
		return Files.createTempDirectory(dataDir.toPath(), "job").toFile();
	}

	/** runs ffmpeg with the given arguments and returns the last one, the output file */
	public static String ffmpeg(String... args) throws Exception {
		// "-v error" limits ffmpeg's output to errors. "-y" overwrites an existing output file
		// instead of asking.
		List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-v", "error", "-y"));
		cmd.addAll(Arrays.asList(args));
		// Inheriting IO shows ffmpeg's errors in the test output, and no unread pipe can fill and
		// block it.
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0) throw new Exception("ffmpeg failed: " + cmd);
		// The caller must pass the output path as the last argument.
		return args[args.length - 1];
	}

	/** a 160x120, 25 fps test picture of the given length with a 440 Hz tone */
	public static String makeVideo(File folder, String name, int seconds) throws Exception {
		// -shortest ends at the shorter stream. For example, 2 seconds at 25 fps gives 50 frames.
		return ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=" + seconds, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
				"-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", new File(folder, name).getAbsolutePath());
	}

	private static class App extends JavaApplication {
		@Override
		public AppDescriptor getAppDesc() { return DESC; }

		@Override
		public URL getAppIconUrl() { return null; }

		@Override
		public String getAppLanguage() { return "en"; }

		@Override
		public String[] getAppLicensingNames() { return new String[] { DESC.appName }; }

		@Override
		public String getDataBasePath() { return new File(dataDir, DESC.dbFile).getAbsolutePath(); }

		@Override
		public String getDbFileName() { return DESC.dbFile; }

		/**
		 * Labels are their own keys, so text checks can compare keys.
		 */
		@Override
		public ILabelProvider getLabelProvider() { return id -> id; }

		@Override
		public int getLicenseLevel() { return 0; }

		@Override
		public BasicLicenseManager getLicenseManager() { return null; }

		@Override
		public String getPropertyString(String key) { return ""; }

		@Override
		public int getSettingInt(String key) { return 0; }

		@Override
		public String[] getWebLinks() { return new String[0]; }

		@Override
		public void initMisc() { }

		@Override
		public void initStringMap() { }

		@Override
		public boolean isPropertyContains(String key, String value) { return false; }

		@Override
		public void loadProperties() { }

		@Override
		public void onShutDown() { }

		@Override
		public void setCustomLookAndFeel() { }

		@Override
		public void showRunningInstanceError() { }

		@Override
		public void showUncaughtErrorMessage(Throwable ex) { }
	}
}
