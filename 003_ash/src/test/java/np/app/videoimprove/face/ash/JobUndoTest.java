/*
 * Checks the toolbar's undo and redo stack for a job. It opens one video and makes two changes
 * with one-second pauses between them, so that each change is saved as its own undo step. The job
 * and the toolbar are fetched once through onFx and reused across the later FX blocks.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import np.app.fixflick.control.Toolbar;

import org.junit.Test;
import org.op.video.job.Job;

/**
 * The toolbar's Undo and Redo of the changes made to a job.
 */
public class JobUndoTest {

	@Test
	public void toolbarUndoesAndRedoesJobChangesOneSavedStepAtATime() throws Exception {
		ViTestStart.start();
		ViJobs.open(ViTestStart.makeVideo("clip.mp4", "320x240", 1, false));
		Job job = onFx(() -> scene().getAllJobs().get(0));
		Toolbar toolbar = onFx(() -> scene().getToolbar());
		// each change is saved, with its undo step, once the job has been left alone for a while
		Thread.sleep(1000);
		onFx(() -> {
			job.getJobParts().getSharpen().setEnabled(true);
			return null;
		});
		// Without this pause, the sharpen change and the speed change might be saved as one step.
		Thread.sleep(1000);
		onFx(() -> {
			job.getJobParts().getSpeed().setSpeed(4);
			job.getJobParts().getSpeed().setEnabled(true);
			return null;
		});
		Thread.sleep(1000);
		onFx(() -> {
			// The first undo takes back only the later speed change. Sharpen stays on.
			toolbar.fxHandleBtnUndo();
			assertTrue(job.getJobParts().getSharpen().isEnabled());
			assertFalse(job.getJobParts().getSpeed().isEnabled());
			toolbar.fxHandleBtnUndo();
			assertFalse(job.getJobParts().getSharpen().isEnabled());
			// Two redos replay both steps in order and restore the speed value of 4.
			toolbar.fxHandleBtnRedo();
			toolbar.fxHandleBtnRedo();
			assertTrue(job.getJobParts().getSharpen().isEnabled());
			assertTrue(job.getJobParts().getSpeed().isEnabled());
			assertEquals(4, job.getJobParts().getSpeed().getSpeed(), 0);
			return null;
		});
	}
}
