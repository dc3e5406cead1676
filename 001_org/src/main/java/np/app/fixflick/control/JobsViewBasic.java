/*
 * Job list panel with basic cells and multiple selection; widgets come from ListCellJobsViewBasic,
 * and showing the panel scrolls the list to its selected item.
 */
package np.app.fixflick.control;

import java.util.Collection;

import javafx.scene.control.ListCell;
import javafx.scene.control.SelectionMode;

import np.app.fixflick.view.ListCellJobsViewBasic;

import org.op.video.job.Job;

/**Basic list panel for jobs.
 */
public class JobsViewBasic extends JobsView {

	@Override
	public Collection<ListWidgetJobsView> getAllWidgets() {
		return ListCellJobsViewBasic.getAllWidgets();
	}


	@Override
	public ListCell<Job> getListCellFactory() {
		return new ListCellJobsViewBasic(this);
	}

	@Override
	public SelectionMode getListSelectionMode() {
		return SelectionMode.MULTIPLE;
	}

	@Override
	public ListWidgetJobsView getWidget(Job job) {
		return ListCellJobsViewBasic.getWidget(job);
	}

	@Override
	public void setShowing(boolean showing) {
		super.setShowing(showing);
		if (showing) {
			scrollListToSelectedItem();
		}
	}

}
