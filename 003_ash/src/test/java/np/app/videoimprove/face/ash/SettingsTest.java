/*
 * Checks the toolbar's Settings dialog in one FX block. It changes language, a camera profile, the
 * video format, audio removal and hardware decoding, closes the dialog and opens it again to see
 * the values kept. Then it imports a new video to check that the job takes the chosen export
 * settings.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import np.app.fixflick.control.ProfileListItem;
import np.app.videoimprove.face.ash.control.SettingsAsh;

import org.junit.Test;
import org.op.opencv.profile.CameraLibrary;
import org.op.tools.app.AppLanguage;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.dialogs.AlertDialog;
import org.op.video.job.Job;

/**
 * The toolbar's Settings: language, camera profiles, the export settings of new jobs and
 * hardware decoding, kept when the dialog opens again.
 */
public class SettingsTest {

	/**
	 * Must run on the FX thread. It fires the toolbar button and returns the open SettingsAsh
	 * dialog, or null.
	 */
	private static SettingsAsh open() {
		scene().getToolbar().fxBtnSettings.fire();
		return dialog(SettingsAsh.class);
	}

	@Test
	public void settingsAreStoredAndNewJobsTakeTheExportDefaults() throws Exception {
		ViTestStart.start();
		onFx(() -> {
			SettingsAsh settings = open();
			AppLanguage german = settings.fxLstLangImg.getItems().stream().filter(l -> "de".equals(l.locale)).findFirst().get();
			settings.fxLstLangImg.getSelectionModel().select(german);
			// Picking the language stores "de" as option 55 at once. An AlertDialog then appears
			// and is confirmed.
			assertEquals("de", AppOptionsStore.getInstance().getOption(55));
			dialog(AlertDialog.class).fxHandleBtnOk();

			ProfileListItem camera = settings.fxLstProfiles.getItems().get(0);
			camera.setOn(false);
			// Switching a profile off updates CameraLibrary immediately. fxHandleBtnProfilesAll
			// turns it back on.
			assertFalse(CameraLibrary.getInstance().isEnabled(camera.getName()));
			settings.fxHandleBtnProfilesAll();
			assertTrue(CameraLibrary.getInstance().isEnabled(camera.getName()));

			settings.fxCbFormatVideo.fire();
			settings.fxLstFormatVideo.getSelectionModel().select("WebM");
			settings.fxCbRemAudio.fire();
			settings.fxChkHwDecode.setSelected(true);
			settings.fxHandleBtnClose();
			assertNull(dialog(SettingsAsh.class));
			// After closing, option 79 reads true.
			assertTrue(AppOptionsStore.getInstance().getOptionBool(79));

			settings = open();
			// Reopening shows the stored language, format and both check boxes.
			assertEquals("de", settings.fxLstLangImg.getSelectionModel().getSelectedItem().locale);
			assertEquals("WebM", settings.fxLstFormatVideo.getValue());
			assertTrue(settings.fxCbRemAudio.isSelected() && settings.fxChkHwDecode.isSelected());
			settings.fxHandleBtnClose();
			return null;
		});
		// Imported only after the dialog has closed, so the new job picks up the WebM format and
		// audio removal as its defaults.
		ViJobs.open(ViTestStart.makeVideo("new.mp4", "320x240", 1, true));
		onFx(() -> {
			Job job = scene().getAllJobs().get(0);
			assertEquals("WebM", job.getOutputSettings().getOutCodec().getDisplayName());
			assertTrue(job.getOutputSettings().isRemoveAudio());
			return null;
		});
	}
}
