/*
 * Keeps the speed stage enabled or disabled for all listed jobs by writing the new value into each
 * job's speed enabled property.
 */
package np.app.fixflick.control;

import javafx.collections.ObservableList;

import org.op.video.job.Job;

final class SpeedEnabledListener implements org.op.tools.properties.NpPropertyListener {

	private ObservableList jobs;
	SpeedEnabledListener(ObservableList jobs) {
		this.jobs = jobs;
	}

	public final void invoke(org.op.tools.properties.NpProperty property, Object newValue) {
		for(java.util.Iterator i = jobs.iterator(); i.hasNext();) {
			final Job j = (Job) i.next();
			j.getJobParts().getSpeed().enabledProperty().set(newValue);
		}
	}
}
