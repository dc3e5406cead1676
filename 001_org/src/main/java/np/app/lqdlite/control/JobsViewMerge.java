package np.app.lqdlite.control;

import java.util.Collection;

import javafx.scene.control.ListCell;
import javafx.scene.control.SelectionMode;

import np.app.fixflick.control.JobsView;
import np.app.fixflick.control.ListWidgetJobsView;

import org.op.video.job.Job;

/**
 * Job list that allows multiple selection and whose cells are merge widgets loaded from FXML.
 */
public class JobsViewMerge extends JobsView
{
	private RootPaneMerge rootPane = null;

	@Override
	protected Collection<ListWidgetJobsView> getAllWidgets()
	{
		return ListCellJobsViewMerge.getAllWidgets();
	}

	@Override
	protected ListCell<Job> getListCellFactory()
	{
		return new ListCellJobsViewMerge(this);
	}

	@Override
	protected SelectionMode getListSelectionMode()
	{
		return SelectionMode.MULTIPLE;
	}

	public RootPaneMerge getRootPane()
	{
		return rootPane;
	}

	@Override
	protected ListWidgetJobsView getWidget(Job job)
	{
		return ListCellJobsViewMerge.getWidget(job);
	}

	public void setIsShowing(boolean isShowing)
	{
		// Scrolls only when becoming visible; hiding does nothing.
		if (isShowing)
			scrollListToSelectedItem();
	}

	public void setRootPane(RootPaneMerge rootPane)
	{
		this.rootPane = rootPane;
	}

}
