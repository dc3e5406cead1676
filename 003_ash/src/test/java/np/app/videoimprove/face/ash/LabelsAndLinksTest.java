/*
 * Checks texts and links as the full program shows them. start() opens one video, selects tab
 * index 1 and that tab's advanced view, selects the job there, waits until a VideoEditor opens,
 * and keeps its FiltersPanel in fp for every test. All tests share that editor and that job. A
 * test that fires a panel's fxChkFix fires it again at the end, so the next test finds the panel
 * as it was. The rating test instead sets option counts and reads the review link from
 * FxAppAskReview.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javafx.event.Event;
import javafx.scene.control.ChoiceBox;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import np.app.fixflick.FxApp;
import np.app.fixflick.FxAppAskReview;
import np.app.fixflick.control.AskForReview;
import np.app.fixflick.control.FiltersPanel;
import np.app.fixflick.control.JobsViewAdvanced;
import np.app.fixflick.control.VideoEditor;
import np.app.fixflick.control.filterpanels.FilterPanelText;
import np.app.videoimprove.face.ash.control.ToolbarAsh;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.opencv.effects.ImageBlending;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.dialogs.AlertDialog;
import org.op.video.job.Job;

/**
 * Texts and links of the full program as the user meets them: the Look panel's blend modes, the
 * question of the text list's remove, and the review link of the shipped app properties.
 */
public class LabelsAndLinksTest {

	/**
	 * Set once in start() and shared by all tests. Tests change the same job's settings.
	 */
	private static Job video;
	private static FiltersPanel fp;

	@BeforeClass
	public static void start() throws Exception {
		ViTestStart.start();
		ViJobs.open(ViTestStart.makeVideo("clip.mp4", "320x240", 2, false));
		JobsViewAdvanced view = onFx(() -> {
			// video is assigned here on the FX thread, before the list selection in the next block
			// uses it.
			scene().getViewTabs().fxTabPane.getSelectionModel().select(1);
			video = scene().getAllJobs().get(0);
			return scene().getViewTabs().getAdvancedView();
		});
		onFx(() -> {
			view.fxListJobs.getSelectionModel().select(video);
			return null;
		});
		// The editor opens asynchronously after the selection, so the test polls until it is a
		// VideoEditor.
		waitFor("the video editor", () -> view.getOpenEditor() instanceof VideoEditor);
		fp = onFx(() -> view.getOpenEditor().getFiltersPanel());
	}

	@Test
	public void blendModeShownIsTheModeStored() throws Exception {
		onFx(() -> {
			// Toggles the effect panel's check box. The same call at the end of the block toggles
			// it back.
			fp.fpEffect.fxChkFix.fire();
			ChoiceBox<String> blend = fp.fpEffect.fxCbBlendMode;
			// Map.of gives no iteration order, so each label is checked on its own against its
			// ImageBlending constant.
			Map<String, Integer> modes = Map.of("Normal", ImageBlending.NORMAL, "Multiply", ImageBlending.MULTIPLY, "Overlay", ImageBlending.OVERLAY,
					"Screen", ImageBlending.SCREEN, "Soft light", ImageBlending.SOFTLIGHT, "Colour burn", ImageBlending.COLORBURN);
			for (Map.Entry<String, Integer> mode : modes.entrySet()) {
				blend.getSelectionModel().select(mode.getKey());
				// The label is passed as the message, so a failure names the mode. The choice must
				// already be written to the job when select returns.
				assertEquals(mode.getKey(), (int) mode.getValue(), video.getJobParts().getEffect().getBlendMode());
			}
			fp.fpEffect.fxChkFix.fire();
			return null;
		});
	}

	@Test
	public void removingATextAsksAboutIt() throws Exception {
		FilterPanelText text = fp.fpText;
		onFx(() -> {
			text.fxChkFix.fire();
			// The new text's row is built later, so its remove label is waited for below.
			text.fxBtnTextAdd.fire();
			return null;
		});
		waitFor("the text's row", () -> text.fxLstText.lookup("#fxLblRemove") != null);
		onFx(() -> {
			// A synthetic single click with no button, fired straight at the row's remove label.
			Event.fireEvent(text.fxLstText.lookup("#fxLblRemove"), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, null, 1,
					false, false, false, false, true, false, false, false, false, false, null));
			AlertDialog question = dialog(AlertDialog.class);
			// The question is about the text. Its message must not mention presets in any letter
			// case.
			assertFalse(question.fxLblMessage.getText(), question.fxLblMessage.getText().toLowerCase().contains("preset"));
			question.fxBtnOk.fire();
			// Confirming removes the only text, so the list is empty.
			assertTrue(video.getJobParts().getText().getTextList().isEmpty());
			text.fxChkFix.fire();
			return null;
		});
	}

	@Test
	public void rateButtonAndReviewPromptHaveTheShippedLink() throws Exception {
		onFx(() -> {
			ToolbarAsh toolbar = (ToolbarAsh) FxApp.getApp().getToolbar();
			// The rating button sits directly in fxHBoxButtons and has an image loaded.
			assertSame(toolbar.fxHBoxButtons, toolbar.fxBtnRating.getParent());
			assertNotNull(((ImageView) toolbar.fxBtnRating.getGraphic()).getImage());
			// These counts are 8, 5 and 10, the same ones ReviewPromptTest's start uses, so
			// askForReview shows its dialog.
			AppOptionsStore.getInstance().setOption(570, 8);
			AppOptionsStore.getInstance().setOption(58, 5);
			AppOptionsStore.getInstance().setOption(59, 10);
			new FxAppAskReview().askForReview();
			assertNotNull(dialog(AskForReview.class));
			// The link comes from the app properties and must begin with the expected prefix.
			assertTrue(new FxAppAskReview().getLink().startsWith("https://www.videoapp.example/"));
			// Closing the prompt keeps it from showing up in later dialog() lookups.
			dialog(AskForReview.class).fxHandleBtnClose();
			return null;
		});
	}
}
