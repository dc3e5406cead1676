/*
 * Copies a new output width to all listed jobs. The binder's shared updating flag blocks the
 * nested notifications these writes cause from spreading again.
 */
package np.app.fixflick.control;

import javafx.collections.ObservableList;

import org.op.video.job.Job;

final class OutWidthListener implements org.op.tools.properties.NpPropertyListener {

	private JobsPaneJobsBinder binder;

	private ObservableList jobs;
	OutWidthListener(JobsPaneJobsBinder binder, ObservableList jobs) {
		this.binder = binder;
		this.jobs = jobs;
	}

	public final void invoke(org.op.tools.properties.NpProperty property, Object newValue) {
		// The flag is checked and set without locking, so it only prevents re-entry on the thread
		// already doing the propagation.
		if(!binder.updating) {
			binder.updating = true;
			for(java.util.Iterator i = jobs.iterator(); i.hasNext();) {
				final Job j = (Job) i.next();
				j.metaProps.outWidth.set(newValue);
			}

			binder.updating = false;
		}
	}
}
