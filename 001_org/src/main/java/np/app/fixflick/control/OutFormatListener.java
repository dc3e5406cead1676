/*
 * Spreads a new output format to every job through setOutFormatIfSupported. It passes the format
 * string and true rather than setting the property directly.
 */
package np.app.fixflick.control;

import javafx.collections.ObservableList;

import org.op.video.job.Job;

final class OutFormatListener implements org.op.tools.properties.NpPropertyListener {

	private ObservableList jobs;
	OutFormatListener(ObservableList jobs) {
		this.jobs = jobs;
	}

	public final void invoke(org.op.tools.properties.NpProperty property, Object newValue) {
		for(java.util.Iterator i = jobs.iterator(); i.hasNext();) {
			final Job j = (Job) i.next();
			j.metaProps.setOutFormatIfSupported((String) newValue, true);
		}
	}
}
