package np.app.fixflick.control;

import javafx.collections.ObservableList;

import org.op.video.job.Job;

final class JobRemover implements Runnable {
	private ObservableList list;
	private JobsView view;

	JobRemover(JobsView v, ObservableList l) {
		view = v;
		list = l;
	}

	/**
	 * Removes the first queued job and passes itself to the widget, which can run it again for the
	 * next job; an empty list does nothing.
	 */
	public final void run() {
		if (list.size() > 0) {
			Job job = (Job) list.get(0);
			list.remove(0);
			ListWidgetJobsView widget = view.getWidget(job);
			// A job that no cell shows has no widget; it is removed from the view directly.
			if (widget != null) widget.removeJob(true, this); else view.removeJob(job);
		}
	}
}
