/*
 * Provides the smallest JavaFxApplication that the dialog and label tests can run against. start
 * fills the descriptor and makes a temporary data folder, starts the FX toolkit, then builds and
 * shows the stage on the FX thread. Later calls return the registered app instead of setting it up
 * again. onFx lets a test thread run code on the FX thread and wait for its result. The overlay's
 * first child is the container that getDialogs reads, and most other overrides return fixed or
 * empty values.
 */
package org.op.tools.fx;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import np.app.fixflick.db.DataBaseInitializer;

import org.op.tools.app.AppDescriptor;
import org.op.tools.app.AppFace;
import org.op.tools.app.AppLanguages;
import org.op.tools.app.IAppCustomKeyInfo;
import org.op.tools.app.IAppFeatures;
import org.op.tools.app.IAppWrap;
import org.op.tools.app.license.BasicLicenseManager;
import org.op.tools.app.license2.ILicenseChecker;
import org.op.tools.db.DbTools;

/**
 * The least of a JavaFX application that the dialogs and labels read: a shown main stage whose
 * overlay pane holds the dialog container as its first child, labels from the test bundle named by
 * the face below, and a temporary data folder holding the database for the options.
 */
public class FxTestApp extends JavaFxApplication {

	/**
	 * One descriptor per JVM. start fills it before the app is constructed, and getAppDesc and the
	 * other overrides read it.
	 */
	private static final AppDescriptor DESC = new AppDescriptor(null, null);
	/**
	 * Set by start before the app exists, because initDatabase, getLoggerPath and getDataBasePath
	 * all read it.
	 */
	private static File dataDir;

	private Stage stage;
	/**
	 * The VBox made here is child 0 of the overlay, and getDialogs casts exactly that child, so
	 * its position must stay first.
	 */
	private final StackPane overlay = new StackPane(new VBox());

	/** starts the application and the JavaFX toolkit once */
	public static synchronized FxTestApp start() throws Exception {
		// Setup runs only while the registered app is not an FxTestApp, so the face property, the
		// folder and the stage are made once per JVM. Because start is synchronized, two test
		// classes cannot set it up at the same time.
		if (!(getApp() instanceof FxTestApp)) {
			// This must be set before the app is constructed. It names Face below, whose bundle
			// supplies the labels.
			System.setProperty("lqd.opt.face", Face.class.getName());
			TESTRUN = true;
			dataDir = Files.createTempDirectory("fxtest").toFile();
			DESC.appName = "fxtest";
			DESC.appVersion = "1.0";
			DESC.folderName = "fxtest";
			DESC.dbFile = "fxtest.db3";
			try {
				// startup throws IllegalStateException when the toolkit is already running, for
				// example after another test started it, and that case is ignored.
				Platform.startup(() -> { });
			} catch (IllegalStateException alreadyStarted) {
			}
			// Without this, hiding the last window, as preventedCloseWaitsForTheAnswer does, would
			// shut the FX runtime down, and every later onFx call would time out.
			Platform.setImplicitExit(false);
			FxTestApp app = new FxTestApp();
			onFx(() -> {
				app.stage = new Stage();
				app.stage.setScene(new Scene(new StackPane(app.overlay, new Pane()), 800, 600));
				// toBack makes the overlay the first child of the stack, so the empty Pane is
				// drawn above it.
				app.overlay.toBack();
				app.installCloseEventHandler(app.stage);
				app.stage.show();
				return null;
			});
		}
		return (FxTestApp) getApp();
	}

	/** runs the call on the FX thread and returns its result, or throws its exception */
	public static <T> T onFx(Callable<T> call) throws Exception {
		// The future carries either the value or the exception back to the waiting caller.
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// This waits at most 10 s, and failures from the call arrive wrapped in an
		// ExecutionException. It must not be called on the FX thread itself, because the queued
		// task cannot run while that thread blocks here.
		return result.get(10, TimeUnit.SECONDS);
	}

	/** the dialog panes shown in the overlay */
	public List<javafx.scene.Node> getDialogs() {
		// Returns the container's live child list, so dialogs added or removed later show up
		// without a new lookup.
		return ((Pane) overlay.getChildren().get(0)).getChildren();
	}

	@Override
	public void initDatabase() {
		// The database file is placed in the temporary folder before the initializer creates its
		// tables.
		DbTools.setDbFilePath(new File(dataDir, DESC.dbFile).getAbsolutePath());
		new DataBaseInitializer().initializeDatabase();
	}

	@Override
	protected void showUncaughtErrorMessage(Throwable t) {
		t.printStackTrace();
	}

	@Override
	public String getPropertiesFile() { return "/org/op/tools/fx/fxtest.properties"; }

	@Override
	public Application getLauncher() { return null; }

	@Override
	public List<Image> getTutorialImages() { return null; }

	@Override
	public Pane getOverlayPane() { return overlay; }

	@Override
	public String getLoggerPath() { return dataDir.getAbsolutePath(); }

	@Override
	public Image[] getAppIconsMultiSize() { return new Image[0]; }

	@Override
	public Stage getMainStage() { return stage; }

	@Override
	public AppDescriptor getAppDesc() { return DESC; }

	@Override
	public String getAppLanguage() { return "en"; }

	@Override
	public String[] getAppLicensingNames() { return new String[] { DESC.appName }; }

	@Override
	public String getDataBasePath() { return dataDir.getAbsolutePath(); }

	@Override
	public int getLicenseLevel() { return 0; }

	@Override
	public BasicLicenseManager getLicenseManager() { return null; }

	@Override
	public String[] getWebLinks() { return new String[0]; }

	@Override
	public void initStringMap() { }

	@Override
	public void onShutDown() { }

	/** names the test bundle; nothing else of a face is read */
	public static class Face extends AppFace {
		/**
		 * The only setting that matters: the base name of the test resource bundle used for
		 * labels.
		 */
		@Override public String[] getBundleNames() { return new String[] { "org.op.tools.fx.fxtestbundle" }; }
		@Override public Object getBoxImage() { return null; }
		@Override public String[] getCssFileResolutionFileName() { return new String[0]; }
		@Override public String getCssFileBase() { return null; }
		@Override public String getCssFileOsMac() { return null; }
		@Override public String getCssFileOsWin() { return null; }
		@Override public String getCssFileApp() { return null; }
		@Override public String getCustomRangeSliderSkin() { return null; }
		@Override public String getCustomRangeSlider3Skin() { return null; }
		@Override public IAppFeatures getFeatures() { return null; }
		@Override public Image getHeaderImage() { return null; }
		@Override public Image getImage(String path) { return null; }
		@Override public AppLanguages getKnownLanguages() { return new AppLanguages(); }
		@Override public ILicenseChecker getLicenseChecker() { return null; }
		@Override public String getPropFileMac() { return null; }
		@Override public String getPropFileWin() { return null; }
		@Override public Object getStageStyle() { return null; }
		@Override public String getWatermarkBeta() { return null; }
		@Override public String getWatermarkDemo() { return null; }
		@Override public boolean isShowMenuOnlineHelp() { return false; }
		@Override protected String[] getPathsFxml() { return new String[0]; }
		@Override protected IAppCustomKeyInfo getCustomKeyInfo() { return null; }
		@Override public Object getRootScene(Object root, Object glass) { return null; }
		@Override public IAppWrap getAppWrap() { return null; }
		@Override public String getPublisher() { return null; }
		@Override public String getAboutDialogText() { return null; }
		@Override public String[] getPathsImg() { return new String[0]; }
		@Override public String[] getPathsRes() { return new String[0]; }
	}
}
