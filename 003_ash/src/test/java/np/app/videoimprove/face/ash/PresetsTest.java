/*
 * Checks user presets in the Advanced list from start to finish in one test. It opens two videos
 * and uses tab index 1's advanced view, kept in view for the helpers. It edits the source job with
 * sharpen and audio removal on, and saves the preset "Crisp" with only sharpen chosen in the copy
 * dialog. Then it opens the target job, hovers the name until a PopOver preview shows an image,
 * clicks to apply the preset, and deletes it through the button in the name's row.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Window;

import np.app.fixflick.control.FiltersCopy;
import np.app.fixflick.control.JobsViewAdvanced;
import np.app.fixflick.db.PresetReader;

import org.controlsfx.control.PopOver;
import org.junit.Test;
import org.op.tools.fx.dialogs.AlertDialog;
import org.op.tools.fx.dialogs.InputDialog;
import org.op.video.job.Job;
import org.op.video.job.presets.Preset;

/**
 * User presets of the Advanced list: added from the open job with the settings chosen in the copy
 * dialog, previewed on hover, applied to another job by a click on the name, and deleted.
 */
public class PresetsTest {

	private static JobsViewAdvanced view;

	/**
	 * Clearing first leaves the given job as the only selection. The method then waits until the
	 * editor open for that job appears.
	 */
	private static void edit(Job job) throws Exception {
		onFx(() -> {
			view.fxListJobs.getSelectionModel().clearSelection();
			view.fxListJobs.getSelectionModel().select(job);
			return null;
		});
		waitFor("the editor", () -> view.getOpenEditor() != null && view.getOpenEditor().getJob() == job);
	}

	private static void mouse(Label label, javafx.event.EventType<MouseEvent> type) {
		// A synthetic primary single click at 0,0, used for enter, exit and click alike.
		Event.fireEvent(label, new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false,
				false, false, false, null));
	}

	private static PopOver shownPopOver() {
		// Scans all windows and returns the first showing PopOver, or null when none is showing.
		for (Window window : Window.getWindows())
			if (window instanceof PopOver && window.isShowing()) return (PopOver) window;
		return null;
	}

	@Test
	public void presetIsAddedPreviewedAppliedWithItsChoiceAndDeleted() throws Exception {
		ViTestStart.start();
		ViJobs.open(ViTestStart.makeVideo("a.mp4", "320x240", 2, true), ViTestStart.makeVideo("b.mp4", "320x240", 2, true));
		view = onFx(() -> {
			scene().getViewTabs().fxTabPane.getSelectionModel().select(1);
			return scene().getViewTabs().getAdvancedView();
		});
		Job source = onFx(() -> scene().getAllJobs().get(0));
		Job target = onFx(() -> scene().getAllJobs().get(1));
		edit(source);
		onFx(() -> {
			source.getJobParts().getSharpen().setEnabled(true);
			source.getOutputSettings().setRemoveAudio(true);
			view.fxBtnAddPreset.fire();
			InputDialog name = dialog(InputDialog.class);
			((TextField) name.fxGrid.lookup(".text-field")).setText("Crisp");
			name.fxHandleBtnOk();
			FiltersCopy choice = dialog(FiltersCopy.class);
			// None clears every choice before sharpen is ticked, so audio removal is not part of
			// the preset.
			choice.fxHandleBtnNone();
			choice.fxChkSharp.setSelected(true);
			choice.fxHandleBtnOk();
			// The list holds exactly the one new name.
			assertEquals(List.of("Crisp"), Preset.getNames(view.fxLstPresets.getItems()));
			return null;
		});
		edit(target);
		// the preview shows the preset on the player's current frame
		waitFor("the first frame", () -> view.getOpenEditor().getPlayer().getCurrentImage() != null);
		// Finds the name label by its text among all labels in the preset list.
		Label name = onFx(() -> (Label) view.fxLstPresets.lookupAll(".label").stream().filter(l -> "Crisp".equals(((Label) l).getText()))
				.findFirst().get());
		onFx(() -> {
			mouse(name, MouseEvent.MOUSE_ENTERED);
			return null;
		});
		// The preview needs both a showing PopOver and a loaded image in it.
		waitFor("the preview", () -> shownPopOver() != null && ((ImageView) shownPopOver().getContentNode().lookup(".image-view")).getImage() != null);
		onFx(() -> {
			mouse(name, MouseEvent.MOUSE_EXITED);
			mouse(name, MouseEvent.MOUSE_CLICKED);
			// The click applies sharpen to the target job, but not the audio removal that was left
			// out of the preset.
			assertTrue(target.getJobParts().getSharpen().isEnabled());
			assertFalse(target.getOutputSettings().isRemoveAudio());

			((Button) ((HBox) name.getParent()).getChildren().get(2)).fire();
			// Confirms the delete question.
			dialog(AlertDialog.class).fxHandleBtnOk();
			assertTrue(view.fxLstPresets.getItems().isEmpty());
			// The stored presets are read again and must be empty too, not just the list on
			// screen.
			assertTrue(new PresetReader().readPresets().isEmpty());
			return null;
		});
	}
}
