package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import np.app.fixflick.FxAppLaunch;
import np.app.fixflick.control.ImportProgressDialog;
import np.app.fixflick.control.JobImportErrorDialog;

import org.junit.Test;
import org.op.tools.db.options.MiscDataStore;

/**
 * Files handed to the full program at start: the paths on the command line, else the list saved at
 * the last run (app property restorefileslist).
 */
public class StartFilesTest {

	@Test
	public void pathsOnTheCommandLineElseTheSavedListBecomeJobs() throws Exception {
		File video = ViTestStart.makeVideo("handed.mp4", "320x240", 1, false);
		File saved = ViTestStart.makeVideo("saved.mp4", "320x240", 1, false);
		// Read at start, so it is set before it.
		FxAppLaunch.launchArgs = new String[] { video.getPath(), "/no/such/clip.mp4" };
		ViTestStart.start();
		// One job only: the missing path adds none.
		waitFor("the handed file", () -> dialog(ImportProgressDialog.class) == null && scene().getAllJobs().size() == 1);
		onFx(() -> {
			assertEquals(List.of(video.getPath()), files());
			// a missing path is left out silently, and a list handed in for one run is not saved
			assertNull(dialog(JobImportErrorDialog.class));
			assertNull(MiscDataStore.getInstance().getOption(12300));

			MiscDataStore.getInstance().setOption(12300, new String[] { saved.getPath(), "/no/such/saved.mp4" });
			// Jobs are cleared and no paths are handed in, so the saved list is what loads.
			scene().getAllJobs().clear();
			scene().loadFilesList(new String[0]);
			return null;
		});
		waitFor("the saved list", () -> dialog(ImportProgressDialog.class) == null && scene().getAllJobs().size() == 1);
		onFx(() -> {
			assertEquals(List.of(saved.getPath()), files());
			// restoring switches saving on again
			assertArrayEquals(new String[] { saved.getPath() }, MiscDataStore.getInstance().getOptionAsArray(12300));
			return null;
		});
	}

	private static List<String> files() {
		// getFileName gives the full path here, as the comparisons with getPath show.
		return scene().getAllJobs().stream().map(job -> job.getInputFile().getFileName()).collect(Collectors.toList());
	}
}
