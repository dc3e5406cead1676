/*
 * Shows one job in the basic jobs list through a ListWidgetJobsViewBasic loaded from FXML once per
 * cell and reused as the cell is recycled. A static map from each job to the widget showing it is
 * updated in updateItem, so other code can find a job's widget. The hints created in each
 * constructor receive the same map.
 */
package np.app.fixflick.view;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import np.app.fixflick.control.JobsViewBasic;
import np.app.fixflick.control.ListWidgetJobsView;
import np.app.fixflick.control.ListWidgetJobsViewBasic;
import np.app.fixflick.hints.FxAppHint;
import np.app.fixflick.hints.HintWidgetBasicFilters;
import np.app.fixflick.hints.HintWidgetBasicOutput;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.job.Job;

/**
 * List cell of the basic jobs list; shows a job through the ListWidgetJobsViewBasic widget.
 */
public class ListCellJobsViewBasic extends ListCellJobsViewDraggable {

	/**
	 * Returns a copy of the values, so callers can keep the collection while cells keep changing
	 * the map.
	 */
	public static Collection<ListWidgetJobsView> getAllWidgets() { return new ArrayList<>(widgetsByJob.values()); }
	public static ListWidgetJobsView getWidget(Job job) { return widgetsByJob.get(job); }
	/**
	 * Shared by all cells; updateItem removes a cell's old job before it puts the new one, so the
	 * map holds only jobs that a cell shows now.
	 */
	private static HashMap<Job, ListWidgetJobsViewBasic> widgetsByJob = new HashMap<Job, ListWidgetJobsViewBasic>();

    private Job job;
    private ListWidgetJobsViewBasic widget = null;
    private HBox cellBox = new HBox();
    final JobsViewBasic jobsView;
    private double defaultOpacity;
    private double defaultPrefHeight;

    public ListCellJobsViewBasic(JobsViewBasic jobsView) {
        super();
        this.jobsView = jobsView;
        FxRootControl fxControl = FxTools.load(AppFace.get().getFxml("ListWidgetJobsViewBasic"));
        this.cellBox = (HBox) fxControl.root;
        // The opacity and preferred height as loaded are kept, and updateItem restores them, so
        // values changed on a reused cell don't carry over to its next job.
        defaultOpacity = this.cellBox.getOpacity();
        defaultPrefHeight = this.cellBox.getPrefHeight();
        this.widget = (ListWidgetJobsViewBasic) fxControl.controller;
        this.widget.setJobsView(this.jobsView);
        HBox.setHgrow(this.widget, Priority.ALWAYS);
        setGraphic(this.cellBox);
        FxAppHint.create(new HintWidgetBasicFilters(jobsView, widgetsByJob), new HintWidgetBasicOutput(jobsView, widgetsByJob));
    }

    @Override
    protected Pane getCellRoot() {
    	return cellBox;
    }

    @Override
    protected void updateItem(Job job, boolean empty) {
    	// The two-argument remove drops the entry only while it still points at this cell's
    	// widget, so a job that another cell has registered since stays mapped.
    	if (this.job != null) widgetsByJob.remove(this.job, widget);
        super.updateItem(job, empty);
        setText(null);
        if (cellBox != null) {
            cellBox.setOpacity(defaultOpacity);
            cellBox.setPrefHeight(defaultPrefHeight);
        }
        if (empty) {
        	// Clearing the widget keeps a recycled empty cell from holding on to its last job's
        	// details.
        	this.widget.showDetails(null);
            this.job = null;
            setGraphic(null);
        } else {
            this.job = job;
            setGraphic(this.cellBox);
            this.widget.showDetails(this.job);
            if (this.job != null) widgetsByJob.put(this.job, widget);
        }
    }
}
