/*
 * Maps the job's denoise device between a ChoiceBox and the job. The device id "cpu" is shown as
 * the localized "cnoisecpu" label, and any other id is shown as is. initCbNoiseCompute leaves only
 * the CPU entry and selects the job's device. setNoiseModeToJob writes the selection back, turning
 * the label into "cpu".
 */
package np.app.fixflick.control;

import javafx.scene.control.ChoiceBox;

import org.op.tools.app.JavaApplication;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobParts;

public class ListNoiseHelper {

	public ListNoiseHelper() {
	}

	public static void initCbNoiseCompute(Job job, ChoiceBox<String> cbNoiseCompute) {
		cbNoiseCompute.getItems().clear();
		
		// add cpu
		{
			String desc = JavaApplication.getLabel("cnoisecpu");
			cbNoiseCompute.getItems().add(desc);
		}

		selectNoiseDevice(job.getJobParts().getNoise().getDenoiseDevice(), cbNoiseCompute);
	}

	private static void selectNoiseDevice(String deviceId, ChoiceBox<String> cbNoiseCompute) {
		if (deviceId.equals("cpu")) {
			String desc = JavaApplication.getLabel("cnoisecpu");
			cbNoiseCompute.getSelectionModel().select(desc);
		} else {
			cbNoiseCompute.getSelectionModel().select(deviceId);
		}
	}

	public static void selectNoiseModeFromJob(Job job, ChoiceBox<String> cbNoiseCompute) {
		// SEL COMPUTE DEVICE
		String deviceId = "cpu";
		selectNoiseDevice(deviceId, cbNoiseCompute);
	}

	public static void setNoiseModeToJob(Job job, JobParts jobParts, ChoiceBox<String> cbNoiseCompute) {
		// String.valueOf keeps a missing selection from throwing in equals below.
		String selection = String.valueOf(cbNoiseCompute.getSelectionModel().getSelectedItem());
		if (selection.equals(JavaApplication.getLabel("cnoisecpu"))) {
			// Both the given JobParts and the job's own parts get the same device id.
			jobParts.getNoise().setDenoiseDevice("cpu");
			job.getJobParts().getNoise().setDenoiseDevice("cpu");
		} else {
			jobParts.getNoise().setDenoiseDevice(selection);
			job.getJobParts().getNoise().setDenoiseDevice(selection);
		}
	}

}
