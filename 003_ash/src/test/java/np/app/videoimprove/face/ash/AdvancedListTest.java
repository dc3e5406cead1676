/*
 * Tests the Advanced list: the class setup opens a long clip, a short clip and a photo, switches
 * to the second tab, waits until the advanced view shows, and keeps the three jobs by their list
 * positions. All tests share that view and those jobs, and select() replaces the list's selection.
 * The tests cover the editor opened for the selected job and the collapsing column, edits copied
 * across a multiple selection, and the Delete and Ctrl+D keys with undo and redo. The last test
 * removes the photo and adds it back at its end.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javafx.event.Event;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import np.app.fixflick.control.JobsViewAdvanced;
import np.app.fixflick.control.PhotoEditor;
import np.app.fixflick.control.VideoEditor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.app.JavaApplication;
import org.op.video.job.CutSection;
import org.op.video.job.Job;

/**
 * The Advanced list: the editor of the selected job, the collapsing column, several jobs edited
 * together, and the keys of the list.
 */
public class AdvancedListTest {

	/**
	 * Set once the advanced tab is chosen; every test drives its job list.
	 */
	private static JobsViewAdvanced view;
	private static Job longVideo;
	private static Job shortVideo;
	private static Job photo;

	@BeforeClass
	public static void start() throws Exception {
		// The jobs open in this order, which the positions read below rely on.
		ViTestStart.start();
		ViJobs.open(ViTestStart.makeVideo("long.mp4", "320x240", 4, false), ViTestStart.makeVideo("short.mp4", "320x240", 2, false),
				ViJobs.makePhoto("photo.jpg", "320x240"));
		view = onFx(() -> {
			// Index 1 selects the tab that holds the advanced view.
			scene().getViewTabs().fxTabPane.getSelectionModel().select(1);
			return scene().getViewTabs().getAdvancedView();
		});
		waitFor("the advanced view", () -> view.isShowing());
		onFx(() -> {
			// Positions 0, 1 and 2 follow the order in which the files were opened.
			longVideo = scene().getAllJobs().get(0);
			shortVideo = scene().getAllJobs().get(1);
			photo = scene().getAllJobs().get(2);
			return null;
		});
	}

	/**
	 * Returns Void, so it can be the whole body of an onFx lambda.
	 */
	private static Void select(Job... jobs) {
		// Cleared first, so only the given jobs end up selected.
		view.fxListJobs.getSelectionModel().clearSelection();
		for (Job job : jobs)
			view.fxListJobs.getSelectionModel().select(job);
		return null;
	}

	@Test
	public void theSelectedJobOpensItsEditorBesideTheCollapsingColumn() throws Exception {
		onFx(() -> select(longVideo));
		waitFor("the video editor", () -> view.getOpenEditor() instanceof VideoEditor && view.getOpenEditor().getJob() == longVideo);
		onFx(() -> select(photo));
		waitFor("the photo editor", () -> view.getOpenEditor() instanceof PhotoEditor && view.getOpenEditor().getJob() == photo);
		onFx(() -> {
			assertSame(view.fxHbox.getChildren().get(0).getScene(), scene());
			// The button toggles: the first press collapses the side column to width 0, and the
			// second brings it back to 282.
			view.fxHandleBtnCollapse();
			return null;
		});
		waitFor("the collapsed column", () -> view.fxSpLeftSide.getWidth() == 0);
		onFx(() -> {
			view.fxHandleBtnCollapse();
			return null;
		});
		waitFor("the column", () -> view.fxSpLeftSide.getWidth() == 282);
	}

	@Test
	public void selectedJobsAreEditedTogetherUntilTheSelectionChanges() throws Exception {
		onFx(() -> {
			// With all three jobs selected, each edit made on the long clip is copied to the other
			// two within the same call.
			select(longVideo, shortVideo, photo);
			longVideo.getJobParts().getEffect().setEffectName("Jungle");
			longVideo.getJobParts().getEffect().setEnabled(true);
			longVideo.getJobParts().getSharpen().setEnabled(true);
			longVideo.getJobParts().getRotateCrop().setAngle(90);
			longVideo.getJobParts().getRotateCrop().setFlipV(true);
			longVideo.getJobParts().getSpeed().setSpeed(2);
			longVideo.getOutputSettings().setRemoveAudio(true);
			longVideo.metaProps.outWidth.set(160);
			for (Job job : List.of(shortVideo, photo)) {
				assertEquals("Jungle", job.getJobParts().getEffect().getEffectName());
				assertTrue(job.getJobParts().getEffect().isEnabled());
				assertTrue(job.getJobParts().getSharpen().isEnabled());
				assertEquals(90, job.getJobParts().getRotateCrop().getAngle(), 0);
				assertTrue(job.getJobParts().getRotateCrop().isFlipV());
				assertEquals(2, job.getJobParts().getSpeed().getSpeed(), 0);
				assertTrue(job.getOutputSettings().isRemoveAudio());
				assertEquals(160, (int) job.metaProps.outWidth.get());
			}
			// the first sections keep the same start time and the same distance to the end
			CutSection longSection = longVideo.getCutSections().get(0);
			CutSection shortSection = shortVideo.getCutSections().get(0);
			// The start of 10 is copied as it is, while an end 25 frames before the long clip's
			// last frame becomes an end 25 frames before the short clip's own last frame.
			longSection.setStartFrame(10);
			longSection.setEndFrame(longVideo.getFramesCount() - 25);
			assertEquals(10, shortSection.getStartFrame());
			assertEquals(shortVideo.getFramesCount() - 25, shortSection.getEndFrame());

			// Once only one job is selected, its edits are no longer copied, so the short clip
			// keeps sharpen on and its start of 10.
			select(longVideo);
			longVideo.getJobParts().getSharpen().setEnabled(false);
			longSection.setStartFrame(0);
			assertTrue(shortVideo.getJobParts().getSharpen().isEnabled());
			assertEquals(10, shortSection.getStartFrame());
			return null;
		});
	}

	@Test
	public void deleteRemovesAndCtrlDClearsTheSelectionWhichUndoBringsBack() throws Exception {
		// the settings of earlier edits are saved, with their undo steps, first
		Thread.sleep(500);
		onFx(() -> {
			select(photo);
			// Releasing Delete on the list removes the selected photo; the removal is waited for
			// below.
			Event.fireEvent(view.fxListJobs, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.DELETE, false, false, false, false));
			return null;
		});
		waitFor("the removed job", () -> !scene().getAllJobs().contains(photo));
		onFx(() -> {
			view.fxListJobs.getSelectionModel().selectAll();
			// Two jobs are left after the photo's removal.
			assertEquals(2, view.getSelectedJobs().size());
			// The second flag is the control key, so this is Ctrl+D, which clears the selection as
			// an undoable step.
			Event.fireEvent(view.fxListJobs, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.D, false, true, false, false));
			assertTrue(view.getSelectedJobs().isEmpty());
			// Undo brings back the two selected jobs and redo clears them again, while the photo
			// stays removed.
			JavaApplication.getApp().getUndoRedo().undo();
			assertEquals(2, view.getSelectedJobs().size());
			JavaApplication.getApp().getUndoRedo().redo();
			assertTrue(view.getSelectedJobs().isEmpty());
			assertFalse(scene().getAllJobs().contains(photo));
			// The photo is added back, restoring the three jobs the other tests use.
			scene().getViewTabs().addJobs(List.of(photo));
			return null;
		});
	}
}
