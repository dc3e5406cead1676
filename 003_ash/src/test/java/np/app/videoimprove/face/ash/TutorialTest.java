package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.popNode;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import np.app.fixflick.FxApp;
import np.app.fixflick.control.JobsViewAdvanced;
import np.app.fixflick.hints.FxAppHint;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.controls.popover.PopOverCreator;

/**
 * The full program's tutorial: the carousel at the first start of a version, and the hints, each
 * shown once in its order when the mouse moves over the window.
 */
public class TutorialTest {

	private static File video;
	private static String carouselPage;

	@BeforeClass
	public static void start() throws Exception {
		video = ViTestStart.makeVideo("clip.mp4", "320x240", 1, false);
		ViTestStart.start();
		// A fresh user home is made on each start, so no saved options carry over and the tutorial
		// carousel opens; it may open after start returns, hence the wait.
		waitFor("the tutorial", () -> carousel() != null);
		// The page is read once here and the carousel closed, so the tests' mouse moves reach the
		// main window instead of it.
		carouselPage = onFx(() -> {
			Stage carousel = carousel();
			// The page counter is the second child of the HBox at the bottom of the root
			// BorderPane; these casts break if that layout changes.
			String page = ((Label) ((HBox) ((BorderPane) carousel.getScene().getRoot()).getBottom()).getChildren().get(1)).getText();
			carousel.close();
			return page;
		});
	}

	@Before
	public void basicViewWithoutJobsAndHintsReset() throws Exception {
		onFx(() -> {
			scene().getViewTabs().fxTabPane.getSelectionModel().select(0);
			return null;
		});
		// The tab switch shows the Basic view a pulse later, so the wait comes before the resets.
		waitFor("the Basic view", () -> !scene().getViewTabs().getAdvancedView().isShowing());
		// Each test starts with no popover, no job and all hints unseen, so the first hint is
		// always tut_tab_draghere.
		onFx(() -> {
			PopOverCreator.closeAllPops();
			FxAppHint.resetHints();
			scene().getAllJobs().clear();
			return null;
		});
	}

	@Test
	public void theCarouselShowsOnceAVersion() throws Exception {
		assertEquals("1 / 2", carouselPage);
		onFx(() -> {
			// Option 72 holds the version that has seen the carousel; with it equal to the app's
			// version, showTutorial(false) shows nothing.
			assertEquals(FxApp.getApp().getAppDesc().appVersion, AppOptionsStore.getInstance().getOption(72));
			FxApp.getApp().showTutorial(false);
			assertNull(carousel());
			return null;
		});
	}

	@Test
	public void eachHintShowsOnceInItsOrderWhenItsControlIsOnScreen() throws Exception {
		assertEquals(labels("tut_tab_draghere"), hintsInTurn());
		// the next hint points into a job of the list, and the later ones wait for it
		ViJobs.open(video);
		assertEquals(labels("tut_jwb_filt", "tut_jwb_out", "tut_tab_basic", "tut_tab_advanced", "tut_btn_start", "tut_btn_merge"), hintsInTurn());
		JobsViewAdvanced advanced = onFx(() -> {
			scene().getViewTabs().fxTabPane.getSelectionModel().select(1);
			return scene().getViewTabs().getAdvancedView();
		});
		// The Advanced hints point into the editor, so they can only show once it is open.
		waitFor("the video editor", () -> advanced.isShowing() && advanced.getOpenEditor() != null);
		assertEquals(labels("tut_pane_advcolor", "tut_preview", "tut_presets", "tut_cs", "tut_cs_startend", "tut_cs_merge", "tut_app_set",
				"tut_app_mail", "tut_app_rate"), hintsInTurn());
		onFx(() -> {
			scene().getAllJobs().clear();
			return null;
		});
		// With the list empty, the job-bound hints have nothing on screen and the others were
		// already shown, so none is left.
		assertEquals(List.of(), hintsInTurn());
	}

	@Test
	public void noMoreTipsEndsTheHintsOfThisVersionTillTheyAreReset() throws Exception {
		assertEquals(label("tut_tab_draghere"), moveMouse());
		// Cancel is the hint's No more tips.
		onFx(() -> {
			((Button) popNode("fxBtnCancel")).fire();
			return null;
		});
		waitFor("the hint to close", () -> popNode("fxLblHint") == null);
		// Option 46 records the version whose hints were ended.
		assertEquals(FxApp.getApp().getAppDesc().appVersion, AppOptionsStore.getInstance().getOption(46));
		ViJobs.open(video);
		// Although a job now puts the job hints' controls on screen, none shows until the reset.
		assertNull(moveMouse());

		onFx(() -> {
			FxAppHint.resetHints();
			scene().getAllJobs().clear();
			return null;
		});
		assertEquals(labels("tut_tab_draghere"), hintsInTurn());
	}

	/** the texts of the hints that show one after the other as the mouse moves and each is confirmed */
	private static List<String> hintsInTurn() throws Exception {
		List<String> texts = new ArrayList<>();
		// Each hint must be confirmed and closed before the next can show; the loop ends at the
		// first move that shows none.
		for (String text = moveMouse(); text != null; text = moveMouse()) {
			texts.add(text);
			onFx(() -> {
				((Button) popNode("fxBtnOk")).fire();
				return null;
			});
			waitFor("the hint to close", () -> popNode("fxLblHint") == null);
		}
		return texts;
	}

	/** moves the mouse over the window; the text of the hint that shows then, or null */
	private static String moveMouse() throws Exception {
		return onFx(() -> {
			// A bare move at (5, 5) in the root with no button, which is enough for the hint
			// check.
			scene().getRoot().fireEvent(new MouseEvent(MouseEvent.MOUSE_MOVED, 5, 5, 5, 5, MouseButton.NONE, 0, false, false, false, false,
					false, false, false, false, false, false, null));
			Label hint = (Label) popNode("fxLblHint");
			return hint == null ? null : hint.getText();
		});
	}

	private static String label(String key) {
		return JavaApplication.getLabel(key);
	}

	private static List<String> labels(String... keys) {
		return Stream.of(keys).map(TutorialTest::label).collect(Collectors.toList());
	}

	private static Stage carousel() {
		for (Window window : Window.getWindows())
			if (window instanceof Stage && window.isShowing() && label("tuttitle").equals(((Stage) window).getTitle())) return (Stage) window;
		return null;
	}
}
