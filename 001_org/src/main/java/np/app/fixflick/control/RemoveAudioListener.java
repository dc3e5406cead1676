/*
 * Spreads the remove-audio choice: the new Boolean is passed to setRemoveAudio on each listed
 * job's output settings.
 */
package np.app.fixflick.control;

import javafx.collections.ObservableList;

import org.op.video.job.Job;

final class RemoveAudioListener implements org.op.tools.properties.NpPropertyListener {

	private ObservableList jobs;
	RemoveAudioListener(ObservableList jobs) {
		this.jobs = jobs;
	}

	public final void invoke(org.op.tools.properties.NpProperty property, Object newValue) {
		for(java.util.Iterator i = jobs.iterator(); i.hasNext();) {
			final Job j = (Job) i.next();
			j.getOutputSettings().setRemoveAudio((Boolean) newValue);
		}
	}
}
