/*
 * List cell for the merge view that loads its own widget from FXML and records in a static map
 * which widget currently shows which job. That map is shared by every cell of this class, and
 * JobsViewMerge reads it to find the widget for a job.
 */
package np.app.lqdlite.control;

import java.util.Collection;
import java.util.HashMap;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import np.app.fixflick.control.ListWidgetJobsView;
import np.app.fixflick.view.ListCellJobsViewDraggable;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.job.Job;

public class ListCellJobsViewMerge extends ListCellJobsViewDraggable
{
	public static Collection<ListWidgetJobsView> getAllWidgets()
	{
		return widgets.values();
	}

	public static ListWidgetJobsView getWidget(Job job)
	{
		return widgets.get(job);
	}

	/**
	 * A job maps to at most one widget: the cell that last bound it.
	 */
	private static HashMap<Job, ListWidgetJobsView> widgets = new HashMap<Job, ListWidgetJobsView>();

	private Job currentJob;
	private ListWidgetJobsViewMerge widget = null;

	private HBox root = new HBox();

	private JobsViewMerge ownerView;
	private double defaultOpacity;
	private double defaultPrefHeight;

	public ListCellJobsViewMerge(JobsViewMerge view)
	{
		ownerView = view;

		FxRootControl fxCtrl = FxTools.load(AppFace.get().getFxml("ListWidgetJobsViewMerge"));
		root = (HBox) fxCtrl.root;
		// Saved here so that updateItem can put back any opacity or height that was changed while
		// this cell showed another job.
		defaultOpacity = root.getOpacity();
		defaultPrefHeight = root.getPrefHeight();
		widget = (ListWidgetJobsViewMerge) fxCtrl.controller;
		widget.setJobsView(ownerView);

		HBox.setHgrow(widget, Priority.ALWAYS);

		setGraphic(root);
	}

	@Override
	protected Pane getCellRoot()
	{
		return root;
	}

	@Override
	protected void updateItem(Job item, boolean empty)
	{
		// Drops the map entry for the incoming item and the entry for the job this cell showed
		// before, if it still points at this widget, before the cell rebinds.
		widgets.remove(currentJob, widget);
		// Removes an entry a different cell may still hold for this item, so the put below leaves
		// this cell as the job's only widget.
		widgets.remove(item);

		super.updateItem(item, empty);

		setText(null);

		if (root != null)
		{
			root.setOpacity(defaultOpacity);
			root.setPrefHeight(defaultPrefHeight);
		}

		if (empty)
		{
			currentJob = null;
			setGraphic(null);
		} else
		{
			currentJob = item;
			setGraphic(root);
			widget.showDetails(currentJob);
		}
		// Empty cells leave no entry, so getWidget returns null for jobs that are not currently
		// shown.
		if (currentJob != null)
			widgets.put(currentJob, widget);
	}

}
