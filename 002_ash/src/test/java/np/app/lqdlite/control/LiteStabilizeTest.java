/*
 * Starts the stabilize tool and opens a video through the scene's createJobs. The analysis runs in
 * an ExportProgressDialog, so the test waits for that dialog to appear and then to go. Only after
 * that does it check the job: the shake part is enabled, there is one frame transform per frame,
 * and the panel's checkbox is on.
 */
package np.app.lqdlite.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javafx.stage.Stage;

import np.app.fixflick.apps.lite.RootSceneLite;
import np.app.fixflick.control.ExportProgressDialog;
import np.app.lqdlite.LiteTestStart;

import org.junit.Test;

/**
 * The stabiliser: opening a video runs its analysis in the progress dialog, and the stabilising
 * filter is on once the motion is known.
 */
public class LiteStabilizeTest {

	@Test
	public void anOpenedVideoIsAnalysedAndThenStabilised() throws Exception {
		Stage stage = LiteTestStart.start("stabilize");
		File video = LiteTestStart.makeVideo("shaky.mp4", "160x120", 2, false);
		LiteTestStart.onFx(() -> {
			((RootSceneLite) stage.getScene()).createJobs(List.of(video));
			return null;
		});
		// The dialog can appear after createJobs returns, so the test polls instead of reading
		// once; it allows 30 s for the dialog to appear and 60 s for it to close.
		LiteJobs.waitFor("the analysis", () -> LiteJobs.dialog(ExportProgressDialog.class) != null, 30);
		// an analysis has no overall progress
		assertFalse(LiteTestStart.onFx(() -> LiteJobs.dialog(ExportProgressDialog.class).fxProgressBarTotal.isVisible()));
		LiteJobs.waitFor("the end of the analysis", () -> LiteJobs.dialog(ExportProgressDialog.class) == null, 60);

		LiteTestStart.onFx(() -> {
			RootPane rootPane = LiteJobs.rootPane();
			assertTrue(rootPane.job.getJobParts().getShake().isEnabled());
			// One transform for every frame shows that the analysis covered the whole clip.
			assertEquals(rootPane.job.getFramesCount(), rootPane.job.getAnalysisData().getFrameTransList().size());
			assertTrue(rootPane.editor.getFiltersPanel().fpShake.fxChkFix.isSelected());
			return null;
		});
	}
}
