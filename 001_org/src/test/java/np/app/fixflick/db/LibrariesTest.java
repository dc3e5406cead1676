/*
 * Writes presets, stored images and user camera profiles into fresh databases and reads them back
 * through the readers TestDatabase installs, as the app would at its next start. Presets and
 * cameras are then deleted by name and checked again. Names with apostrophes make sure such
 * characters survive storage and lookup.
 */
package np.app.fixflick.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import np.app.fixflick.usercalib.UserCameras;

import org.junit.Test;
import org.op.opencv.CvTools;
import org.op.opencv.calibration.CalibData;
import org.op.opencv.profile.Camera;
import org.op.opencv.profile.CameraLibrary;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.copypaste.SettingsCopyChoice;
import org.op.video.job.presets.Preset;
import org.op.video.storedimages.StoredImage;
import org.op.video.storedimages.StoredImageLibrary;
import org.opencv.core.CvType;
import org.opencv.core.Scalar;
import org.opencv.core.Size;

/**
 * Presets, stored images and user camera profiles, written and read back as at the next start.
 */
public class LibrariesTest {

	@Test
	public void presetsRoundTripAndAreDeletedByName() throws Exception {
		TestDatabase.open("presets");
		Job template = JobFactory.getInstance().getJobDummy();
		template.getInputFile().setIsImage(false);
		template.setInterlaced(true);
		SettingsCopyChoice choice = new SettingsCopyChoice();
		// Only outInterlace is chosen for the first preset; the second preset uses a default
		// SettingsCopyChoice.
		choice.outInterlace = true;
		new PresetWriter().writeSettings(new Preset("Bob's look", "mine", template, choice));
		new PresetWriter().writeSettings(new Preset("library look", Preset.GROUP_LPL, template, new SettingsCopyChoice()));

		List<Preset> presets = new PresetReader().readPresets();
		// Exactly two presets come back, since each test starts from an empty database.
		assertEquals(2, presets.size());
		Preset read = Preset.get(presets, "Bob's look");
		assertEquals("mine", read.getGroup());
		assertTrue(read.getCopyChoice().outInterlace);
		// fisheye was never set, so it reads back false.
		assertFalse(read.getCopyChoice().fisheye);
		assertTrue(read.getJob().isInterlaced());
		// getLplPreset finds only presets in GROUP_LPL, so the "mine" preset gives null while
		// "library look" is found.
		assertNull(new PresetReader().getLplPreset("Bob's look"));
		assertEquals("library look", new PresetReader().getLplPreset("library look").getName());

		new PresetWriter().deletePreset("Bob's look");
		assertNull(Preset.get(new PresetReader().readPresets(), "Bob's look"));
	}

	@Test
	public void storedImagesRoundTripByType() throws Exception {
		TestDatabase.open("images");
		File png = new File(Files.createTempDirectory("images").toFile(), "bob's logo.png");
		// A 40-wide, 30-high BGRA image with alpha 128; the checks on size and four channels show
		// that alpha is kept through storage.
		CvTools.imwrite(png.getAbsolutePath(), CvTools.createMat(30, 40, CvType.CV_8UC4, new Scalar(1, 2, 3, 128)));
		StoredImage added = StoredImageLibrary.getInstance().addNew(png, StoredImage.TYPE_WATERMARK);
		// An id above zero shows the database assigned one.
		assertTrue(added.getId() > 0);

		List<StoredImage> read = new StoredImageReader().read(StoredImage.TYPE_WATERMARK);
		assertEquals(1, read.size());
		assertEquals(added.getId(), read.get(0).getId());
		assertEquals("bob's logo.png", read.get(0).getName());
		assertEquals(new Size(40, 30), read.get(0).getImg().size());
		assertEquals(4, read.get(0).getImg().channels());
		// Reading a different type yields nothing, so reading filters by type.
		assertTrue(new StoredImageReader().read(StoredImage.TYPE_WATERMARK + 1).isEmpty());
	}

	@Test
	public void userCamerasRoundTripIntoTheCameraLibrary() throws Exception {
		TestDatabase.open("cameras");
		// Mock calibration data for a 640x480 image size.
		CalibData calib = CalibData.getMockupCalibration(new Size(640, 480));
		new UserCameras().saveCamera("Bob's cam", calib);
		new UserCameras().saveCamera("other cam", calib);

		// The first loaded camera is expected to be the first one saved.
		Camera read = new UserCameras().loadCameras().get(0);
		assertEquals("Bob's cam", read.getCamera());
		assertEquals(new Size(640, 480), read.getCalibData().calibSize);
		// The camera matrix element (0,0) must match within 1e-9.
		assertEquals(calib.camera.get(0, 0)[0], read.getCalibData().camera.get(0, 0)[0], 1e-9);
		// Loading the cameras is expected to register them in the shared CameraLibrary, and
		// deleting them to remove them again.
		assertTrue(CameraLibrary.getInstance().getCameras().contains(read));

		new UserCameras().deleteCameras(List.of("Bob's cam"));
		assertEquals(List.of("other cam"), new UserCameras().loadCameraNames());
		assertFalse(CameraLibrary.getInstance().getCameras().contains(read));
	}
}
