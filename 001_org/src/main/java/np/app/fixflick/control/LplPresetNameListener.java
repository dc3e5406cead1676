/*
 * Propagates the selected preset name: each change sets the same string into the lplPresetName
 * property of every job in the list.
 */
package np.app.fixflick.control;

import javafx.collections.ObservableList;

import org.op.video.job.Job;

final class LplPresetNameListener implements org.op.tools.properties.NpPropertyListener {

	private ObservableList jobs;
	LplPresetNameListener(ObservableList jobs) {
		this.jobs = jobs;
	}

	public final void invoke(org.op.tools.properties.NpProperty property, Object newValue) {
		for(java.util.Iterator i = jobs.iterator(); i.hasNext();) {
			final Job j = (Job) i.next();
			j.metaProps.lplPresetName.set((String) newValue);
		}
	}
}
