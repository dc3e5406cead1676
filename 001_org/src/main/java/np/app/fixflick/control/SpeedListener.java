/*
 * Copies a new playback speed value into the speed property of every listed job's speed part,
 * passing it through uncast.
 */
package np.app.fixflick.control;

import javafx.collections.ObservableList;

import org.op.video.job.Job;

final class SpeedListener implements org.op.tools.properties.NpPropertyListener {

	private ObservableList jobs;
	SpeedListener(ObservableList jobs) {
		this.jobs = jobs;
	}

	public final void invoke(org.op.tools.properties.NpProperty property, Object newValue) {
		for(java.util.Iterator i = jobs.iterator(); i.hasNext();) {
			final Job j = (Job) i.next();
			j.getJobParts().getSpeed().speedProperty().set(newValue);
		}
	}
}
