/*
 * Runs the program's import path end to end and checks the job list, the import error dialog and
 * the stored options that come out of it. The video and the photo are made once for the class.
 * Before each test the job list is emptied on the FX thread, so get(0) and get(1) only ever index
 * what that test imported. UI calls and assertions run inside onFx, while waitFor polls from the
 * test thread between those blocks. Two tests switch JobFactory.getInstance().useCache off and
 * must switch it back, because the flag lives on that shared instance and would affect later
 * tests.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import np.app.fixflick.control.ImportProgressDialog;
import np.app.fixflick.control.JobImportErrorDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.db.options.MiscDataStore;
import org.op.tools.fx.dialogs.AlertDialog;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.processor.ffmpeg.execute.FfBaseExecutor;

/**
 * Import in the full program: dropped or opened files become jobs through the import dialog.
 */
public class ImportTest {

	/**
	 * Shared by every test. These are written once in start() and only read after that.
	 */
	private static File video;
	private static File photo;

	@BeforeClass
	public static void start() throws Exception {
		ViTestStart.start();
		video = ViTestStart.makeVideo("clip.mp4", "320x240", 2, true);
		photo = ViJobs.makePhoto("photo.jpg", "400x300");
	}

	@Before
	public void emptyList() throws Exception {
		// Clearing here, rather than at the end of a test, also covers a test that failed part way
		// and left jobs behind.
		onFx(() -> {
			scene().getAllJobs().clear();
			return null;
		});
	}

	@Test
	public void droppedFilesBecomeJobsAndTheUnreadableOnesAreListed() throws Exception {
		// This file sits next to the video and holds plain text, so the import cannot read it as
		// media. It must appear in the error list and never become a job.
		File broken = new File(video.getParentFile(), "broken.mp4");
		Files.writeString(broken.toPath(), "no video");
		ViJobs.drop(video, photo, broken);
		onFx(() -> {
			// Jobs come in drop order with the broken file left out. files() returns what
			// getFileName gives, which must equal the full paths here.
			assertEquals(List.of(video.getPath(), photo.getPath()), files(scene().getAllJobs()));
			// The imported video job starts with exactly one cut section.
			assertEquals(1, scene().getAllJobs().get(0).getCutSections().size());
			assertTrue(scene().getAllJobs().get(1).getInputFile().isImage());
			JobImportErrorDialog errors = dialog(JobImportErrorDialog.class);
			assertEquals(List.of(broken.getPath()), errors.fxLstError.getItems());
			// The stored option is checked only after the error dialog's OK has run.
			errors.fxHandleBtnOk();
			// Option 12300 then holds the two imported paths, in drop order and without the broken
			// file.
			assertArrayEquals(new String[] { video.getPath(), photo.getPath() }, MiscDataStore.getInstance().getOptionAsArray(12300));
			return null;
		});
	}

	@Test
	public void cancelDropsWhatWasImportedSoFar() throws Exception {
		// Eight copies make the import long enough to cancel while it is running. The folder
		// itself, not the files, is handed to createJobs.
		File folder = Files.createTempDirectory("many").toFile();
		for (int i = 0; i < 8; i++)
			Files.copy(video.toPath(), new File(folder, "c" + i + ".mp4").toPath());
		onFx(() -> {
			scene().createJobs(List.of(folder));
			return null;
		});
		// Progress above zero means at least one file has been handled before the cancel is
		// pressed.
		waitFor("the first file", () -> dialog(ImportProgressDialog.class).fxProgressBar.getProgress() > 0);
		onFx(() -> {
			dialog(ImportProgressDialog.class).fxHandleBtnCancel();
			return null;
		});
		// The progress dialog only goes away once the cancel has taken effect.
		waitFor("the cancelled import", () -> dialog(ImportProgressDialog.class) == null);
		onFx(() -> {
			// Jobs imported before the cancel are dropped too, and a cancel is not reported as an
			// import error.
			assertTrue(scene().getAllJobs().isEmpty());
			assertNull(dialog(JobImportErrorDialog.class));
			return null;
		});
	}

	@Test
	public void settingsSavedForAFileComeBackWhenItIsOpenedAgain() throws Exception {
		// removed and opened again in the same run: the same job, in a row that held it before
		ViJobs.open(video);
		onFx(() -> {
			scene().getAllJobs().clear();
			return null;
		});
		// With the cache on, this reopens the job that was cleared a moment ago.
		ViJobs.open(video);
		onFx(() -> {
			Job job = scene().getAllJobs().get(0);
			job.getJobParts().getSpeed().setSpeed(2);
			job.getJobParts().getSpeed().setEnabled(true);
			return null;
		});
		// Leaves the job alone long enough for the delayed save of the speed change, as
		// JobUndoTest relies on as well.
		Thread.sleep(1000);
		onFx(() -> {
			scene().getAllJobs().clear();
			// a new job for the file, as in the next run of the program
			JobFactory.getInstance().useCache = false;
			return null;
		});
		// With the cache off, this builds a new job, so the speed can only come back from what was
		// saved for the file.
		ViJobs.open(video);
		onFx(() -> {
			// The cache is turned back on before the assertions, so a failed assertion does not
			// leave it off.
			JobFactory.getInstance().useCache = true;
			Job job = scene().getAllJobs().get(0);
			assertTrue(job.getJobParts().getSpeed().isEnabled());
			assertEquals(2, job.getJobParts().getSpeed().getSpeed(), 0);
			return null;
		});
	}

	@Test
	public void withoutFfmpegVideosAreNotImportedAndTheUserIsTold() throws Exception {
		// This is a static field, so its value is kept here and put back in the finally block for
		// the tests that run later.
		String ffmpegFolder = FfBaseExecutor.EXPLICIT_FALLBACK_PATH;
		try {
			// Points the executor at a new empty folder, so no ffmpeg is found there.
			FfBaseExecutor.EXPLICIT_FALLBACK_PATH = Files.createTempDirectory("noffmpeg") + "/";
			// With the cache off, the video is read again instead of being reused from an earlier
			// test.
			onFx(() -> JobFactory.getInstance().useCache = false);
			ViJobs.open(video, photo);
			onFx(() -> {
				// Only the video fails. The photo still becomes a job.
				assertEquals(List.of(photo.getPath()), files(scene().getAllJobs()));
				assertEquals(List.of(video.getPath()), dialog(JobImportErrorDialog.class).fxLstError.getItems());
				dialog(JobImportErrorDialog.class).fxHandleBtnOk();
				// After the error dialog's OK, an AlertDialog must follow. Its OK closes it and
				// leaves no alert showing.
				AlertDialog question = dialog(AlertDialog.class);
				assertFalse(question == null);
				question.fxHandleBtnOk();
				assertNull(dialog(AlertDialog.class));
				return null;
			});
		} finally {
			FfBaseExecutor.EXPLICIT_FALLBACK_PATH = ffmpegFolder;
			onFx(() -> JobFactory.getInstance().useCache = true);
		}
	}

	private static List<String> files(List<Job> jobs) {
		// Order follows the job list, so the callers' expected lists also check import order.
		return jobs.stream().map(job -> job.getInputFile().getFileName()).collect(Collectors.toList());
	}
}
