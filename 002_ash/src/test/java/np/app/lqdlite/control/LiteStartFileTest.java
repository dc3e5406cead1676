package np.app.lqdlite.control;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import np.app.fixflick.FxAppLaunch;
import np.app.fixflick.JobsListRestore;
import np.app.lqdlite.LiteTestStart;

import org.junit.Test;
import org.op.tools.db.options.MiscDataStore;

/**
 * A video handed to a lite tool at start opens in its editor; the tools do not reopen a saved list
 * (restorefileslist=false).
 */
public class LiteStartFileTest {

	@Test
	public void aVideoOnTheCommandLineOpensAndNoSavedListIsRestored() throws Exception {
		File video = LiteTestStart.makeVideo("handed.mp4", "160x120", 1, false);
		// Must be set before start, since the arguments are read while the program launches.
		FxAppLaunch.launchArgs = new String[] { video.getPath() };
		LiteTestStart.start(null);
		LiteJobs.waitFor("the editor", () -> LiteJobs.rootPane().job != null, 30);
		LiteTestStart.onFx(() -> {
			assertEquals(video.getAbsolutePath(), LiteJobs.rootPane().job.getInputFile().getFileName());
			// A saved list under option 12300 still restores as empty: the restore is off even
			// with a list present.
			MiscDataStore.getInstance().setOption(12300, new String[] { video.getPath() });
			assertEquals(List.of(), new JobsListRestore().getFilesList(new String[0]));
			return null;
		});
	}
}
