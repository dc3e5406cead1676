package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.collections.ListChangeListener;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import com.sun.javafx.application.LauncherImpl;

import np.app.fixflick.FxApp;
import np.app.fixflick.SplashScreenLoader;

import org.junit.Test;

/**
 * The start behind the splash screen, as FxAppLaunchWithSplash makes it, with the launcher that
 * leaves out the licence check.
 */
public class SplashStartTest {

	public static class SplashLaunchBehindLicenceCheck extends ViTestStart.LaunchBehindLicenceCheck {
	}

	@Test
	public void theSplashShowsUntilTheMainWindowShows() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("vihome").toString());
		List<Window> shown = new CopyOnWriteArrayList<>();
		List<Boolean> splashShowing = new CopyOnWriteArrayList<>();
		// Registered before the launch. For each window after the first, it records whether the
		// first, the splash, was still showing.
		Window.getWindows().addListener((ListChangeListener<Window>) change -> {
			while (change.next())
				for (Window window : change.getAddedSubList()) {
					if (!shown.isEmpty()) splashShowing.add(shown.get(0).isShowing());
					shown.add(window);
				}
		});
		// launchApplication blocks until the app exits, so it runs on its own thread with the
		// splash loader as preloader.
		new Thread(() -> LauncherImpl.launchApplication(SplashLaunchBehindLicenceCheck.class, SplashScreenLoader.class, new String[0])).start();
		long end = System.currentTimeMillis() + 60_000;
		// the windows as they show, not the app: its classes are initialised on the JavaFX thread
		while (shown.size() < 2) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for the main window");
			Thread.sleep(100);
		}
		onFx(() -> {
			Stage splash = (Stage) shown.get(0);
			assertTrue(((StackPane) splash.getScene().getRoot()).getChildren().get(0) instanceof ImageView);
			// The splash is 600 wide, give or take 1.
			assertEquals(600, splash.getWidth(), 1);
			assertEquals(FxApp.getApp().getMainStage(), shown.get(1));
			// shown till the main window shows, hidden then
			assertTrue(splashShowing.get(0));
			assertFalse(splash.isShowing());
			return null;
		});
	}
}
