/*
 * Dialog for creating and managing camera lens calibration profiles. An image picked with the file
 * chooser or dropped on the main window is loaded, shrunk and shown as the before image. A worker
 * thread then calibrates and undistorts it, and the corrected image or an error is posted back to
 * the FX thread. The calibration result stays in calibData until the user saves it under a name.
 * While the dialog is open it takes over the main scene's drag-and-drop handling, and gives it
 * back on close.
 */
package np.app.fixflick.control;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.usercalib.UserCameras;
import np.app.fixflick.web.CameraSubmitter;

import org.op.opencv.CvTools;
import org.op.opencv.calibration.CalibData;
import org.op.opencv.calibration.Calibrator;
import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.IDragDropEventHandler;
import org.op.tools.fx.dialogs.InputDialogOkHandler;
import org.op.tools.fx.dialogs.PseudoModalDialog2;
import org.op.tools.fx.dialogs.YesNoCancelDialogHandler;
import org.op.tools.misc.ResourceLoader;
import org.op.tools.misc.StringTools;
import org.op.video.filter.FilterUndistort;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class CameraCalib extends PseudoModalDialog2 implements IDragDropEventHandler {

@FXML
public VBox fxVbTab1;

@FXML
public HBox fxHboxOverlay;

@FXML
public ListView<String> fxLstCameras;
/**
 * Backing list of fxLstCameras, refilled from the saved profiles by reloadCameraNames.
 */
private ObservableList<String> cameraNames = FXCollections.observableArrayList();


@FXML
public Label fxLabelLoaded;

@FXML
public Label fxLabelCorrected;


@FXML
public ImageView fxImgBefore;

@FXML
public ImageView fxImgAfter;


/**
 * Result of the latest calibration, written on the worker thread. It is cleared at each image load
 * and stays null if calibration throws, so Save does nothing until a calibration succeeds.
 */
CalibData calibData = null;

@Override
protected void close() {
	// Clears the handler override so drops go back to the main scene's own handling.
	setDragDropHandler((IDragDropEventHandler)null);
	super.close();
}

@Override
protected void doWhenDialogOpen() {
	setDragDropHandler(this);
}

@FXML
public void fxHandleBtnClose() {
	close();
}

@FXML
public void fxHandleBtnDeleteCam() {
	// A copy of the selection, so the delete acts on what was selected at click time.
	final ObservableList<String> observableArrayList = getSelectedCams();
	if(observableArrayList.size() > 0) {
		FxDialogs.yesNo(JavaApplication.getLabel("cdelcamproft"), 
				JavaApplication.getLabel("cdelcamprofm"), 
				new YesNoCancelDialogHandler() {

			@Override
			public void handle(int option) {
				// Only option 1 deletes; any other option leaves the profiles unchanged.
				if(option == 1) {
					UserCameras cams = new UserCameras();
					cams.deleteCameras(observableArrayList);
					reloadCameraNames();
				}
			}
		});
	}
}

@FXML
public void fxHandleBtnOpen() {
	try {
		File fn = FileChooserManager.createFileChooser(true, false).showOpenDialog(rootScene.getWindow());
		if(fn != null && fn.exists() && !fn.isDirectory()) {            
			FileChooserManager.saveOpenedDir(fn, 0x38);
			loadCalibrationImage(fn);
		}
	} catch (Exception e) {
		JavaApplication.log(e);
	}
}


private void loadCalibrationImage(final File fn) {
	// Cleared first so a failed load or calibration can't leave the previous image's data to be
	// saved.
	calibData = null;

	// On failure loadCalibFile has already shown an error and returns null, and nothing else
	// changes.
	final Mat mat = loadCalibFile(fn);
	if(mat != null) {

		// The hint overlay is hidden once an image is available.
		fxHboxOverlay.toBack();
		fxHboxOverlay.setVisible(false);

		InputStream is = CvTools.getImageInputStream(mat);
		if(is != null) {
			final Image img = new Image(is);
			fxImgBefore.setImage(img);
			fxLabelLoaded.setVisible(true);

			Runnable calibWorker = new Runnable() {
				private Mat sourceMat = mat;
				@Override
				public void run() {
					try {
						// This runs off the FX thread, so every UI change below is posted with
						// Platform.runLater.
						calibData = new Calibrator().calibrate(sourceMat);

						FilterUndistort undistort = new FilterUndistort(null);
						Mat matDest = undistort.undistort(sourceMat, calibData, 1.0);
						InputStream is = CvTools.getImageInputStream(matDest);
						if(is != null) {
							final Image img = new Image(is);
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									fxLabelCorrected.setVisible(true);
									fxImgAfter.setImage(img);
								}
							});

						}
					} catch (Exception e) {
						// On failure the error dialog is shown and the after image and label are
						// cleared on the FX thread.
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								FxDialogs.error(
										JavaApplication.getLabel("ccaliberrort"), 
										JavaApplication.getLabel("ccaliberrorm"));
								fxLabelCorrected.setVisible(false);
								fxImgAfter.setImage(null);
							}
						});
						
					}
				}
			};
			FxTools.runInWorker(calibWorker, null);
		}
	}

}



@FXML
public void fxHandleBtnSave() {

	if(calibData != null) {
		final String saveName = JavaApplication.getLabel("csavecamname");
		FxDialogs.input(JavaApplication.getLabel("csaveprofile"), 
				saveName, 
				new InputDialogOkHandler() {                            
			@Override
			public void handleOkResponse(HashMap<String, String> response) {
				// The input map is keyed by the field label, so the same label text is reused as
				// the key; missing or empty input saves nothing.
				String val = response.get(saveName);
				if(val != null && val.length() > 0) {
					UserCameras cams = new UserCameras();
					cams.saveCamera(val, calibData);
					
					FxDialogs.info(JavaApplication.getLabel("csavecamt"), 
							JavaApplication.getLabel("csavecamm"));
				}
			}
		}, 75);
		close();
	}
}

@FXML
public void fxHandleBtnSubmitCam() {
	final ObservableList<String> observableArrayList = getSelectedCams();
	if(observableArrayList.size() > 0) {
		CameraSubmitter camSubmitter = new CameraSubmitter();
		camSubmitter.submit(dialogStage, observableArrayList);
	}
}

@FXML
public void fxHandleHyperlinkChessboard() {
	// Copies the bundled PDF into a temp folder named after the app, marks it for deletion when
	// the JVM exits, and opens it through its file URI.
	File ot = ResourceLoader.saveResourceToTempDir(
			AppFace.get().getResourceAsInputStream("chessboard.pdf"), 
			"pdf", JavaApplication.getApp().getAppDesc().folderName
			);
	if(ot != null) {
		ot.deleteOnExit();
		FxBrowser.navigate(ot.toURI().toString());
	}
}

@FXML
public void fxHandleHyperlinkSample() {
	File ot = ResourceLoader.saveResourceToTempDir(
			AppFace.get().getResourceAsInputStream("sample.jpg"), 
			"jpg", JavaApplication.getApp().getAppDesc().folderName
			);
	if(ot != null) {
		ot.deleteOnExit();
		FxBrowser.navigate(ot.toURI().toString());
	}
}



public ObservableList<String> getSelectedCams() {
	final ObservableList<String> selectedItems = fxLstCameras.getSelectionModel().getSelectedItems();
	// A detached copy of the live selection list.
	final ObservableList<String> observableArrayList = FXCollections.observableArrayList(selectedItems);
	return observableArrayList;
}

@Override
public void handleDragDropped(DragEvent event) {
	try {        
		Dragboard db = event.getDragboard();
		boolean dropCompleted = false;

		// Only the first dropped file is used. Its load is posted with runLater, so it runs after
		// this event has been completed and consumed.
		if (db.hasFiles()) {
			dropCompleted = true;
			final List<File> droppedFiles = db.getFiles();
			if(droppedFiles != null && droppedFiles.size() > 0) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						loadCalibrationImage(droppedFiles.get(0));       
					}
				});
			}
		}

		event.setDropCompleted(dropCompleted);
	} catch (Exception e) {
		// Any exception marks the drop as not completed.
		event.setDropCompleted(false);
	} finally {
		event.consume();
	}
}

@FXML
public void initialize() {
	fxLabelLoaded.setVisible(false);
	fxLabelCorrected.setVisible(false);
	// Multiple selection lets several profiles be deleted or submitted at once.
	fxLstCameras.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
	fxLstCameras.setItems(cameraNames);
	this.reloadCameraNames();        
	// The overlay stays in front until an image is loaded.
	fxHboxOverlay.toFront();
}


protected Mat loadCalibFile(File fn) {
	try {
		Mat mat = CvTools.loadImage(fn.getAbsolutePath());
		if(!mat.empty()) {
			// Halves both sides until neither exceeds 1000 pixels, releasing each replaced Mat;
			// for example 4000x3000 becomes 2000x1500, then 1000x750.
			while(mat.width() > 1000 || mat.height() > 1000) {
				Mat im2 = CvTools.resize(mat, new Size(mat.width()/2, mat.height()/2));
				CvTools.release(mat);
				mat = im2;
			}
			return mat;
		} else {
			// An empty image is reported through the same error dialog as a read failure.
			throw new Exception("");
		}
	} catch (Exception e) {            
		FxDialogs.error(
				JavaApplication.getLabel("cfilereaderrt"), 
				JavaApplication.getLabel("cfilereaderrm") + fn.getAbsolutePath() + StringTools.BR + e.getMessage()
				);
		return null;
	}
}

private void reloadCameraNames() {
	UserCameras cams = new UserCameras();
	List<String> camlist = cams.loadCameraNames();
	cameraNames.clear();
	cameraNames.addAll(camlist);
}

private static void setDragDropHandler(IDragDropEventHandler handler) {
	try {
		// Expects the main stage's scene to be a RootScene; any failure, including a failed cast,
		// is logged and leaves handling unchanged.
		RootScene controlledStage = (RootScene) FxApp.getApp().getMainStage().getScene();
		controlledStage.setDragDropHandleOverride(handler);
	} catch (Exception e) {
		JavaApplication.log(e);
	}
}

/**
 * Owner of the file chooser window; setParent must be called before Open is used.
 */
private RootScene rootScene;

/**
 * @param rootScene the rootScene to set
 */
public void setParent(RootScene rootScene) {
	this.rootScene = rootScene;
}
}
