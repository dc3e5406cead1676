/*
 * Opens two videos and a photo, points the export pane at a fresh temp folder through the stored
 * folder option, and empties that folder before each test. export selects jobs by list index and
 * fires Start, and can wait through finished, which checks the folder link and closes the finished
 * dialog; files gives the folder's sorted names. Tests follow an export through analysis, the
 * progress dialog, the overwrite question and cancellation, and check what reaches the folder.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import np.app.fixflick.control.ExportFinishedDialog;
import np.app.fixflick.control.ExportProgressDialog;
import np.app.fixflick.control.JobsViewAdvanced;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.dialogs.AlertDialog;
import org.op.video.job.Job;

/**
 * Export of the selected jobs to the output folder: analysis first where needed, the progress
 * dialog, the overwrite question and the finished dialog.
 */
public class ExportTest {

	static File out;

	@BeforeClass
	public static void start() throws Exception {
		ViTestStart.start();
		ViJobs.open(ViTestStart.makeVideo("a.mp4", "320x240", 2, true), ViJobs.makePhoto("c.jpg", "320x240"),
				ViTestStart.makeVideo("long.mp4", "640x480", 60, false));
		out = Files.createTempDirectory("viout").toFile();
		onFx(() -> {
			// the folder chosen in an earlier run, restored as the program starts
			AppOptionsStore.getInstance().setOption(67, out.getPath());
			// The pane is initialised again after the option is set, so it picks up the new folder
			// as it would at start.
			scene().getExportPane().initialize();
			return null;
		});
	}

	@Before
	public void emptyFolder() {
		// Every test starts with an empty folder, so a name such as c_1.jpg can only come from
		// within the same test.
		for (File file : out.listFiles())
			file.delete();
	}

	/** selects the jobs and presses Start; waits for the finished dialog unless told otherwise */
	static void export(boolean waitFinished, int... jobs) throws Exception {
		onFx(() -> {
			var list = scene().getViewTabs().getActiveJobsview().fxListJobs;
			list.getSelectionModel().clearSelection();
			// Indices follow the list order from start: 0 is a.mp4, 1 the photo, 2 long.mp4, and 3
			// the video that the buffering test adds.
			for (int i : jobs)
				list.getSelectionModel().select(i);
			scene().getExportPane().fxBtnStart.fire();
			return null;
		});
		if (waitFinished) finished();
	}

	static void finished() throws Exception {
		waitFor("the finished dialog", () -> dialog(ExportFinishedDialog.class) != null);
		onFx(() -> {
			assertEquals(out.getPath(), dialog(ExportFinishedDialog.class).fxHyLink.getText());
			dialog(ExportFinishedDialog.class).fxHandleBtnOk();
			return null;
		});
	}

	static String[] files() {
		String[] names = out.list();
		// Sorted so two listings can be compared with assertArrayEquals whatever order File.list
		// returns.
		Arrays.sort(names);
		return names;
	}

	@Test
	public void selectedJobsAreAnalysedWhereNeededAndWrittenToTheFolder() throws Exception {
		Job video = onFx(() -> scene().getAllJobs().get(0));
		onFx(() -> {
			// Enabling the shake filter makes this job need analysis, a phase recognised below by
			// the progress dialog showing with its total bar hidden.
			video.getJobParts().getShake().setEnabled(true);
			return null;
		});
		export(false, 0, 1);
		waitFor("the analysis", () -> dialog(ExportProgressDialog.class) != null && !dialog(ExportProgressDialog.class).fxProgressBarTotal.isVisible());
		finished();
		// After the export the job holds the analysis result.
		assertNotNull(video.getAnalysisData().getFrameTransList());
		assertTrue(new File(out, "c.jpg").length() > 0);
		assertEquals("mov,mp4,m4a,3gp,3g2,mj2 2.0 320x240", MergeTest.probe(new File(out, "a.mp4")));
		onFx(() -> {
			video.getJobParts().getShake().setEnabled(false);
			return null;
		});
	}

	@Test
	public void anExistingFileIsOverwrittenOnYesKeptOnNoAndCancelExportsNothing() throws Exception {
		export(true, 1);
		String[] before = files();
		long written = new File(out, "c.jpg").lastModified();
		// More than a second passes so an overwrite gives a later modification time even where the
		// file system records times to the second.
		Thread.sleep(1100);
		// The answers run in the order Cancel, Yes, No, each on a fresh export of the photo.
		for (int answer : new int[] { AlertDialog.RESPONSE_CANCEL, AlertDialog.RESPONSE_YES, AlertDialog.RESPONSE_NO }) {
			export(false, 1);
			waitFor("the overwrite question", () -> dialog(AlertDialog.class) != null);
			onFx(() -> {
				AlertDialog question = dialog(AlertDialog.class);
				if (answer == AlertDialog.RESPONSE_CANCEL) question.fxHandleBtnCancel();
				if (answer == AlertDialog.RESPONSE_YES) question.fxHandleBtnYes();
				if (answer == AlertDialog.RESPONSE_NO) question.fxHandleBtnNo();
				return null;
			});
			// Cancel stops the whole export: no finished dialog, no new file, and c.jpg keeps its
			// time.
			if (answer == AlertDialog.RESPONSE_CANCEL) {
				waitFor("the closed dialog", () -> dialog(ExportProgressDialog.class) == null);
				assertNull(onFx(() -> dialog(ExportFinishedDialog.class)));
				assertArrayEquals(before, files());
				assertEquals(written, new File(out, "c.jpg").lastModified());
			} else {
				finished();
			}
			// Yes overwrites c.jpg in place, giving the same names and a newer modification time.
			if (answer == AlertDialog.RESPONSE_YES) {
				assertArrayEquals(before, files());
				assertTrue(new File(out, "c.jpg").lastModified() > written);
			}
		}
		// No keeps the existing file and writes the new one under the numbered name c_1.jpg.
		assertTrue(new File(out, "c_1.jpg").exists());
	}

	@Test
	public void progressAndStepTimingsShowAndCancelStopsTheExport() throws Exception {
		export(false, 2);
		waitFor("progress", () -> {
			ExportProgressDialog progress = dialog(ExportProgressDialog.class);
			// Waits until the current file's progress passes 2 % and at least one step timing is
			// shown.
			return progress != null && progress.fxProgressBarCurrent.getProgress() > 0.02 && !progress.fxTfPerfData.getChildren().isEmpty();
		});
		onFx(() -> {
			ExportProgressDialog progress = dialog(ExportProgressDialog.class);
			// The percent label ends with the file count, one of one for a single selected job.
			assertTrue(progress.fxLblPercent.getText().endsWith("(1 / 1)"));
			progress.fxHandleBtnCancel();
			return null;
		});
		waitFor("the cancelled export", () -> dialog(ExportProgressDialog.class) == null);
		assertNull(onFx(() -> dialog(ExportFinishedDialog.class)));
	}

	@Test
	public void cancelPressedAsTheExportStartsWritesNoFile() throws Exception {
		// Cancel is pressed as soon as the progress dialog appears, and the folder must still be
		// empty afterwards.
		export(false, 0);
		waitFor("the progress dialog", () -> dialog(ExportProgressDialog.class) != null);
		onFx(() -> {
			dialog(ExportProgressDialog.class).fxHandleBtnCancel();
			return null;
		});
		waitFor("the cancelled export", () -> dialog(ExportProgressDialog.class) == null);
		assertArrayEquals(new String[0], files());
	}

	@Test
	public void anExportStartedWhileTheEditorsPlayerBuffersRuns() throws Exception {
		// Adds a fourth job, index 3, which is removed again at the end, leaving the three jobs
		// from start.
		ViJobs.open(ViTestStart.makeVideo("buffered.mp4", "640x360", 8, false));
		JobsViewAdvanced advanced = onFx(() -> {
			scene().getViewTabs().fxTabPane.getSelectionModel().select(1);
			return scene().getViewTabs().getAdvancedView();
		});
		waitFor("the video editor", () -> advanced.isShowing() && advanced.getOpenEditor() != null);
		// the player buffers again once the finished dialog closes, and the next export starts then
		for (int run = 0; run < 2; run++) {
			emptyFolder();
			export(true, 3);
		}
		assertEquals("mov,mp4,m4a,3gp,3g2,mj2 8.0 640x360", MergeTest.probe(new File(out, "buffered.mp4")));
		onFx(() -> {
			scene().getViewTabs().fxTabPane.getSelectionModel().select(0);
			scene().getAllJobs().remove(3);
			return null;
		});
	}
}
