/*
 * Opens two videos and a photo, keeps their jobs in static fields, and selects jobs in the active
 * view's list before firing toolbar buttons on the FX thread. One test copies a job's settings
 * through the FiltersCopy dialog and pastes them onto a video and a photo. The other stores
 * defaults in DefaultExportSettingsStore and checks that Reset applies them.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import np.app.fixflick.control.FiltersCopy;
import np.app.fixflick.control.Toolbar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.video.job.DefaultExportSettingsStore;
import org.op.video.job.Job;

/**
 * The toolbar's Copy, Paste and Reset: the copy dialog's choice decides what is pasted, and Reset
 * gives the jobs the default export settings.
 */
public class CopyPasteTest {

	private static Job video;
	private static Job video2;
	private static Job photo;

	@BeforeClass
	public static void start() throws Exception {
		ViTestStart.start();
		ViJobs.open(ViTestStart.makeVideo("a.mp4", "320x240", 2, true), ViTestStart.makeVideo("b.mp4", "320x240", 2, true),
				ViJobs.makePhoto("c.jpg", "320x240"));
		onFx(() -> {
			video = scene().getAllJobs().get(0);
			video2 = scene().getAllJobs().get(1);
			photo = scene().getAllJobs().get(2);
			return null;
		});
	}

	/**
	 * Clears the selection first, so each call leaves exactly the given jobs selected.
	 */
	private static void select(Job... jobs) {
		var list = scene().getViewTabs().getActiveJobsview().fxListJobs;
		list.getSelectionModel().clearSelection();
		for (Job job : jobs)
			list.getSelectionModel().select(job);
	}

	@Test
	public void pasteCarriesOnlyTheSettingsTickedInTheCopyDialog() throws Exception {
		onFx(() -> {
			Toolbar toolbar = scene().getToolbar();
			select(video);
			video.getJobParts().getSharpen().setEnabled(true);
			video.getJobParts().getSpeed().setSpeed(2);
			video.getOutputSettings().setRemoveAudio(true);
			toolbar.fxBtnCopy.fire();
			FiltersCopy copy = dialog(FiltersCopy.class);
			// Everything is ticked, then speed and audio removal are unticked, so the paste should
			// bring sharpen but leave speed at 1 and the audio in place.
			copy.fxHandleBtnAll();
			copy.fxChkSpeed.setSelected(false);
			copy.fxChkOutAudio.setSelected(false);
			copy.fxHandleBtnOk();

			select(video2, photo);
			assertFalse(toolbar.fxBtnPaste.isDisabled());
			toolbar.fxBtnPaste.fire();
			assertTrue(video2.getJobParts().getSharpen().isEnabled());
			// The paste reaches the photo as well as the video.
			assertTrue(photo.getJobParts().getSharpen().isEnabled());
			assertEquals(1, video2.getJobParts().getSpeed().getSpeed(), 0);
			assertFalse(video2.getOutputSettings().isRemoveAudio());
			return null;
		});
	}

	@Test
	public void resetGivesTheDefaultExportSettings() throws Exception {
		DefaultExportSettingsStore store = DefaultExportSettingsStore.getInstance();
		// Each default is set as a pair of a switch option and its value; Reset is expected to
		// apply both values set here.
		store.setOption(DefaultExportSettingsStore.OPT_FORMAT_VIDEO, true);
		store.setOption(DefaultExportSettingsStore.VAL_FORMAT_VIDEO, "WebM");
		store.setOption(DefaultExportSettingsStore.OPT_META_ARTIST, true);
		store.setOption(DefaultExportSettingsStore.VAL_META_ARTIST, "Jane");
		onFx(() -> {
			select(video);
			video.getJobParts().getSharpen().setEnabled(true);
			scene().getToolbar().fxBtnReset.fire();
			// Reset also clears filters: sharpen, enabled just before, is off afterwards.
			assertFalse(video.getJobParts().getSharpen().isEnabled());
			assertEquals("WebM", video.getOutputSettings().getOutCodec().getDisplayName());
			assertEquals("Jane", video.getOutputSettings().getMeta().getArtist());
			return null;
		});
	}
}
