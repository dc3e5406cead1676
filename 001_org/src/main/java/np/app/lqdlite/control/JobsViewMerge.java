/*
 * Job list with multiple selection whose cells are ListCellJobsViewMerge. Widget lookups go to
 * that class's static job-to-widget map. It also holds the root pane that its widgets call to
 * refresh the expected output size, so setRootPane must run before that happens.
 */
package np.app.lqdlite.control;

import java.util.Collection;

import javafx.scene.control.ListCell;
import javafx.scene.control.SelectionMode;

import np.app.fixflick.control.JobsView;
import np.app.fixflick.control.ListWidgetJobsView;

import org.op.video.job.Job;

public class JobsViewMerge extends JobsView
{
	private RootPaneMerge rootPane = null;

	@Override
	public Collection<ListWidgetJobsView> getAllWidgets()
	{
		return ListCellJobsViewMerge.getAllWidgets();
	}

	@Override
	public ListCell<Job> getListCellFactory()
	{
		return new ListCellJobsViewMerge(this);
	}

	@Override
	public SelectionMode getListSelectionMode()
	{
		return SelectionMode.MULTIPLE;
	}

	public RootPaneMerge getRootPane()
	{
		return rootPane;
	}

	@Override
	public ListWidgetJobsView getWidget(Job job)
	{
		return ListCellJobsViewMerge.getWidget(job);
	}

	@Override
	public void setShowing(boolean isShowing)
	{
		super.setShowing(isShowing);
		// Scrolls to the selection only when the view becomes visible.
		if (isShowing)
			scrollListToSelectedItem();
	}

	public void setRootPane(RootPaneMerge rootPane)
	{
		this.rootPane = rootPane;
	}

}
