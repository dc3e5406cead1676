package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import javafx.application.Platform;
import javafx.stage.Stage;

import np.app.fixflick.FxApp;
import np.app.fixflick.FxAppAskReview;
import np.app.fixflick.control.AskForReview;
import np.app.lqdlite.LqdLiteApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.JavaFxApplication;

/**
 * The review prompt of the full program: asked at a start after enough starts (option 570), videos
 * (58) and photos (59), when the app has a review link, and only once (60).
 */
public class ReviewPromptTest {

	private static final String LINK = "https://review.example/vi";

	/** starts the program as ViTestStart does, after the 8th start, 5 videos and 10 photos, with a review link */
	@BeforeClass
	public static void start() throws Exception {
		// A new, empty home folder for this run.
		System.setProperty("user.home", Files.createTempDirectory("vihome").toString());
		// The toolkit starts without an Application, so the launcher's start is called by hand on
		// the JavaFX thread.
		Platform.startup(() -> { });
		onFx(() -> {
			LqdLiteApp.getApp();
			setLink(LINK);
			// 7 starts before launch. The launch itself makes it the 8th.
			counts(7, 5, 10);
			new ViTestStart.LaunchBehindLicenceCheck().start(new Stage());
			return null;
		});
	}

	@Test
	public void askedOnceAfterEnoughStartsVideosAndPhotosWithALink() throws Exception {
		onFx(() -> {
			AskForReview prompt = dialog(AskForReview.class);
			assertNotNull(prompt);
			// Option 60 is set as the prompt shows, so the next ask below shows nothing.
			assertTrue(AppOptionsStore.getInstance().getOptionBool(60));
			prompt.fxHandleBtnClose();
			new FxAppAskReview().askForReview();
			assertNull(dialog(AskForReview.class));

			// Reset, so each case below is judged on its counts and link alone.
			AppOptionsStore.getInstance().setOption(60, false);
			// Each case is one short on a single count (starts 7, videos 4, photos 9). More of
			// another count does not make up for it.
			assertNotAsked(LINK, 7, 5, 10);
			assertNotAsked(LINK, 8, 4, 11);
			assertNotAsked(LINK, 8, 5, 9);
			// the app property is missing or empty: no link to review
			assertNotAsked("", 8, 5, 10);
			setLink(LINK);
			new FxAppAskReview().askForReview();
			assertNotNull(dialog(AskForReview.class));
			return null;
		});
	}

	private static void assertNotAsked(String link, int starts, int videos, int photos) throws Exception {
		setLink(link);
		counts(starts, videos, photos);
		new FxAppAskReview().askForReview();
		assertNull(dialog(AskForReview.class));
		// Not asking leaves the asked-once flag unset.
		assertFalse(AppOptionsStore.getInstance().getOptionBool(60));
	}

	private static void counts(int starts, int videos, int photos) {
		AppOptionsStore.getInstance().setOption(570, starts);
		AppOptionsStore.getInstance().setOption(58, videos);
		AppOptionsStore.getInstance().setOption(59, photos);
	}

	private static void setLink(String link) throws Exception {
		// The app properties are a private field, reached by reflection to change the link without
		// a properties file.
		Field field = JavaFxApplication.class.getDeclaredField("properties");
		field.setAccessible(true);
		((Properties) field.get(FxApp.getApp())).setProperty("reviewlink", link);
	}
}
