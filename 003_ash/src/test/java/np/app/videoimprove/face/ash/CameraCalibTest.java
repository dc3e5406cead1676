/*
 * Opens one photo, switches to the Advanced tab, selects the job and waits for its photo editor,
 * then switches on the fisheye panel, whose camera button opens the CameraCalib dialog used by
 * every test. Tests drop files onto that dialog through ViJobs.drop, answer the InputDialog and
 * AlertDialog that dialog() finds, and check the dialog's camera list, the fisheye panel's choices
 * and the names stored by UserCameras. Resources bundled with the program, read through AppFace,
 * serve as the chessboard input and as the expected content of the copies the links hand out.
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
import java.util.stream.Stream;

import javafx.scene.control.TextInputControl;

import np.app.fixflick.control.CameraCalib;
import np.app.fixflick.control.JobsViewAdvanced;
import np.app.fixflick.control.filterpanels.FilterPanelFishEye;
import np.app.fixflick.usercalib.UserCameras;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.fx.dialogs.AlertDialog;
import org.op.tools.fx.dialogs.InputDialog;

/**
 * Camera calibration, opened from the fisheye panel of the full program: a dropped chessboard photo
 * is calibrated and undistorted, its profile saved, offered, submitted and deleted by name.
 */
public class CameraCalibTest {

	private static FilterPanelFishEye fisheye;

	@BeforeClass
	public static void start() throws Exception {
		ViTestStart.start();
		ViJobs.open(ViJobs.makePhoto("photo.jpg", "320x240"));
		JobsViewAdvanced view = onFx(() -> {
			// Tab index 1 is the Advanced tab, the second of the two tabs.
			scene().getViewTabs().fxTabPane.getSelectionModel().select(1);
			scene().getViewTabs().getAdvancedView().fxListJobs.getSelectionModel().select(0);
			return scene().getViewTabs().getAdvancedView();
		});
		// The editor opens some time after the selection, so the fisheye panel is only read once
		// it exists.
		waitFor("the photo editor", () -> view.getOpenEditor() != null);
		fisheye = onFx(() -> view.getOpenEditor().getFiltersPanel().fpFisheye);
		onFx(() -> {
			fisheye.fxChkFix.fire();
			return null;
		});
	}

	/**
	 * Fires the fisheye panel's camera button and returns the CameraCalib dialog it opened, looked
	 * up on the FX thread.
	 */
	private static CameraCalib openCalib() throws Exception {
		return onFx(() -> {
			fisheye.fxBtnCamera.fire();
			return dialog(CameraCalib.class);
		});
	}

	/**
	 * Reads the whole resource of that name from the program's bundled resources into memory.
	 */
	private static byte[] bundled(String name) throws Exception {
		return AppFace.get().getResourceAsInputStream(name).readAllBytes();
	}

	@Test
	public void droppedChessboardIsUndistortedAndItsProfileSavedSubmittedAndDeletedByName() throws Exception {
		CameraCalib calib = openCalib();
		// The bundled sample is written to a temp file because a drop hands over a File.
		File sample = Files.createTempFile("calib", ".jpg").toFile();
		Files.write(sample.toPath(), bundled("sample.jpg"));
		ViJobs.drop(sample);
		// Calibration runs in the background, and the undistorted picture only appears once it has
		// succeeded.
		waitFor("the undistorted photo", () -> calib.fxImgAfter.getImage() != null);
		onFx(() -> {
			calib.fxHandleBtnSave();
			InputDialog name = dialog(InputDialog.class);
			// the name goes into the profile's XML too
			((TextInputControl) name.fxGrid.getChildren().get(1)).setText("Mine & wide cam");
			name.fxBtnOk.fire();
			// The message that confirms the save is closed with OK, after which no CameraCalib
			// dialog is open any more.
			dialog(AlertDialog.class).fxBtnOk.fire();
			assertNull(dialog(CameraCalib.class));
			assertEquals(List.of("Mine & wide cam"), new UserCameras().loadCameraNames());
			// The fisheye choice box lists the saved camera with a trailing space after its name,
			// unlike the stored list of names.
			assertTrue(fisheye.fxFisheyeCbCamera.getItems().contains("Mine & wide cam "));
			return null;
		});
		CameraCalib again = openCalib();
		onFx(() -> {
			again.fxLstCameras.getSelectionModel().select("Mine & wide cam");
			// the submit dialog shows what would be posted; it is cancelled, so nothing is sent
			again.fxHandleBtnSubmitCam();
			InputDialog submit = dialog(InputDialog.class);
			// The grid's child at index 3 holds the XML to be posted, with the ampersand escaped
			// as &amp; and a size of 640 by 480.
			assertTrue(((TextInputControl) submit.fxGrid.getChildren().get(3)).getText().contains("<calibration id=\"Mine &amp; wide cam\"><w>640</w><h>480</h>"));
			submit.fxBtnCancel.fire();
			// only OK of the question deletes
			again.fxHandleBtnDeleteCam();
			dialog(AlertDialog.class).fxBtnCancel.fire();
			assertEquals(List.of("Mine & wide cam"), again.fxLstCameras.getItems());
			again.fxHandleBtnDeleteCam();
			dialog(AlertDialog.class).fxBtnOk.fire();
			assertTrue(again.fxLstCameras.getItems().isEmpty());
			assertTrue(new UserCameras().loadCameraNames().isEmpty());
			// Deleting also takes the camera out of the fisheye panel's choices.
			assertFalse(fisheye.fxFisheyeCbCamera.getItems().contains("Mine & wide cam "));
			again.fxHandleBtnClose();
			return null;
		});
	}

	@Test
	public void photoWithoutChessboardFailsCannotBeSavedAndDropsImportAgainOnceClosed() throws Exception {
		CameraCalib calib = openCalib();
		File photo = ViJobs.makePhoto("noboard.jpg", "320x240");
		ViJobs.drop(photo);
		// The failure arrives as an alert once the background calibration gives up, so the test
		// waits for it.
		waitFor("the calibration error", () -> dialog(AlertDialog.class) != null);
		onFx(() -> {
			AlertDialog error = dialog(AlertDialog.class);
			assertEquals(JavaApplication.getLabel("ccaliberrorm"), error.fxLblMessage.getText());
			error.fxBtnOk.fire();
			assertTrue(calib.fxImgBefore.getImage() != null);
			assertNull(calib.fxImgAfter.getImage());
			// Without an undistorted result, Save opens no name dialog.
			calib.fxHandleBtnSave();
			assertNull(dialog(InputDialog.class));
			calib.fxHandleBtnClose();
			return null;
		});
		// Once the dialog is closed, a drop goes to the job list again, so the photo becomes the
		// second job after photo.jpg.
		ViJobs.drop(photo);
		onFx(() -> {
			assertEquals(photo.getPath(), scene().getAllJobs().get(1).getInputFile().getFileName());
			return null;
		});
	}

	@Test
	public void linksHandTheBundledChessboardAndSampleOnAsTempCopies() throws Exception {
		CameraCalib calib = openCalib();
		// The program's temp folder is found by creating one temp file there and taking its
		// parent.
		File folder = onFx(() -> FileTools.createTempFile(JavaApplication.getApp().getAppDesc().folderName, "x").getParentFile());
		for (String name : new String[] { "chessboard.pdf", "sample.jpg" }) {
			// The folder is listed before each link so the single new file can be told apart from
			// what is already there.
			List<File> before = List.of(folder.listFiles());
			onFx(() -> {
				if (name.equals("chessboard.pdf")) calib.fxHandleHyperlinkChessboard();
				else calib.fxHandleHyperlinkSample();
				return null;
			});
			List<File> copies = Stream.of(folder.listFiles()).filter(file -> !before.contains(file)).collect(Collectors.toList());
			assertEquals(1, copies.size());
			// The copy must equal the bundled resource byte for byte.
			assertArrayEquals(bundled(name), Files.readAllBytes(copies.get(0).toPath()));
		}
		onFx(() -> {
			calib.fxHandleBtnClose();
			return null;
		});
	}
}
