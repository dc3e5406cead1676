/*
 * Copies a new output height to all listed jobs. It is guarded by the binder's shared updating
 * flag, so the writes it makes do not start another round of propagation.
 */
package np.app.fixflick.control;

import javafx.collections.ObservableList;

import org.op.video.job.Job;

final class OutHeightListener implements org.op.tools.properties.NpPropertyListener {

	private JobsPaneJobsBinder binder;

	private ObservableList jobs;
	OutHeightListener(JobsPaneJobsBinder binder, ObservableList jobs) {
		this.binder = binder;
		this.jobs = jobs;
	}

	public final void invoke(org.op.tools.properties.NpProperty property, Object newValue) {
		// If width or height propagation is already running, this change is left for that round
		// and is not spread again.
		if(!binder.updating) {
			binder.updating = true;
			for(java.util.Iterator i = jobs.iterator(); i.hasNext();) {
				final Job j = (Job) i.next();
				j.metaProps.outHeight.set(newValue);
			}
			binder.updating = false;
		}
	}
}
