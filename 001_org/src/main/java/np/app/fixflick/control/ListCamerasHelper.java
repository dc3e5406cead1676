/*
 * Fills a ChoiceBox with camera display names from the CameraLibrary and keeps it current.
 * initCamerasList stores the box, job, placeholder name and name checker in fields. It fills the
 * box only if it is empty, then selects the job's camera and subscribes to two library change
 * lists. Each change runs reloadCamerasList, which rebuilds the items from those stored fields and
 * restores the previous selection if it still exists. The list always starts with a placeholder
 * entry, and the input file's camera is shown with the "reccamera" label appended.
 */
package np.app.fixflick.control;

import java.util.List;

import javafx.scene.control.ChoiceBox;

import org.op.opencv.profile.Camera;
import org.op.opencv.profile.CameraLibrary;
import org.op.opencv.profile.ICamNameValidChecker;
import org.op.tools.app.JavaApplication;
import org.op.tools.observers.Delegs;
import org.op.video.job.Job;

public class ListCamerasHelper {
	
	private ChoiceBox<String> cameraBox = null;
	private Job job = null;
	private String unknownCameraName = null;
	private ICamNameValidChecker nameChecker;
	
	/**
	 * Example: library names [A, B] with input camera B give [UNKNOWN, A, B+label]; without a job
	 * or input camera, only the placeholder is prepended.
	 */
	private static List<String> getCameraNamesForJob(Job job, String unknownCameraName, ICamNameValidChecker nameChecker) {
		List<String> res = CameraLibrary.getInstance().getCameraDisplayNamesSorted(nameChecker, false, true);
		if (job != null && job.getInputFile().getCamera() != null) {
			for (int i = 0; i < res.size(); i++) {
				String camDisplayName = res.get(i);
				if (camDisplayName.equals(job.getInputFile().getCamera().getDisplayName())) {
					// mark the input file's camera
					camDisplayName = appendRecLabel(camDisplayName);
					// Replacing at the same index keeps the marked name in its sorted position;
					// break stops after the first match.
					res.remove(i);
					res.add(i, camDisplayName);
					break;
				}
			}
		}

		// The placeholder always goes to index 0, so index 0 means "no specific camera" for the
		// selection code below.
		if (unknownCameraName == null) {
			res.add(0, Camera.UNKNOWN);
		} else {
			res.add(0, unknownCameraName);
		}
		return res;
	}
	
	private static String appendRecLabel(String name) {
		return name + JavaApplication.getLabel("reccamera");
	}

	public ListCamerasHelper() {
	}

	public void initCamerasList(ChoiceBox<String> cameraBox, Job job) {
		initCamerasList(cameraBox, job, null, null);
	}
	
	public void initCamerasList(final ChoiceBox<String> cameraBox, final Job job, final String unknownCameraName, final ICamNameValidChecker nameChecker) {
		this.cameraBox = cameraBox;
		this.job = job;
		this.unknownCameraName = unknownCameraName;
		this.nameChecker = nameChecker;

		// Items already in the box are left as they are; only an empty box is filled here.
		if (cameraBox.getItems().size() == 0) {
			List<String> camera_display_names = getCameraNamesForJob(job, unknownCameraName, nameChecker);
			cameraBox.getItems().addAll(camera_display_names);
		}
		// SEL CAM
		selectCamFromJob(cameraBox, job);

		Delegs.VoidObserver listener = new Delegs.VoidObserver() {
			@Override
			public void invoke() {
				reloadCamerasList();
			}
		};
		// Each call registers one more listener on both change lists.
		CameraLibrary.getInstance().observersEnabledCamerasChanged.add(listener);
		CameraLibrary.getInstance().observersUserCamerasListChanged.add(listener);
	}

	/**
	 * Does nothing until initCamerasList has stored a box and job; any failure is logged and the
	 * box may be left partly rebuilt.
	 */
	private void reloadCamerasList() {
		try {
			// EVENT HANDLE FROM CAMERA LIBRARY CHANGE
			if (cameraBox != null && job != null) {
				String prevSel = cameraBox.getSelectionModel().getSelectedItem();
				cameraBox.getItems().clear();

				List<String> camera_display_names = getCameraNamesForJob(job, unknownCameraName, nameChecker);
				cameraBox.getItems().addAll(camera_display_names);
				// SEL CAM
				selectCamFromJob(cameraBox, job);

				// select previous selection
				if (camera_display_names.contains(prevSel)) {
					cameraBox.getSelectionModel().select(prevSel);
				} else {
					cameraBox.getSelectionModel().select(0);
				}
			}
		} catch (Exception ex) {
			JavaApplication.log(ex);
		}
	}

	/**
	 * Prefers the fisheye part's camera and falls back to the input file's camera. With no camera
	 * and a non-empty box, it selects the placeholder. With no camera and an empty box,
	 * getDisplayName throws and the catch clears the selection.
	 */
	public void selectCamFromJob(final ChoiceBox<String> cameraBox, final Job job) {
		try {
			// if job profile is different, then select that one
			// otherwise select the one from input file

			Camera cam = job.getJobParts().getFisheye().getCamera();
			if (cam == null) {
				cam = job.getInputFile().getCamera();
			}

			String camDispName;
			if (cam == null && cameraBox.getItems().size() > 0) {
				cameraBox.getSelectionModel().select(0);
			} else {
				camDispName = cam.getDisplayName();
				// The input file's camera appears only in its labelled form, so a bare name that
				// is missing is retried with the label appended.
				if (cameraBox.getItems().contains(camDispName) == false) {
					camDispName = appendRecLabel(camDispName);
				}
				cameraBox.getSelectionModel().select(camDispName);
			}
		} catch (Exception ex) {
			cameraBox.getSelectionModel().select(null);
		}
	}

}
