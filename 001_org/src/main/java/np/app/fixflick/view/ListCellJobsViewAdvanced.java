/*
 * A cell for Job items in a JobsViewAdvanced list. Each cell loads its own ListWidgetJobsView from
 * FXML. A static map records which widget currently shows which job, so other code can reach a
 * job's widget through getWidget or go over all of them with getAllWidgets. updateItem keeps that
 * map in step as cells are recycled and restores the box's opacity and height from construction
 * time. It then schedules jobsView.linkNavigator on the FX thread.
 */
package np.app.fixflick.view;

import java.util.Collection;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import np.app.fixflick.control.JobsViewAdvanced;
import np.app.fixflick.control.ListWidgetJobsView;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.job.Job;

/**
 * Ячейка для ЦМ <code>Job</code>.
 */
public class ListCellJobsViewAdvanced extends ListCellJobsViewDraggable {
	
	/**
	 * Returns the map's live values view, so its contents change as cells update.
	 */
	public static Collection<ListWidgetJobsView> getAllWidgets() { return widgetsByJob.values(); }
	public static ListWidgetJobsView getWidget(Job job) { return widgetsByJob.get(job); }
	/**
	 * Shared by every cell of this class and keyed by Job equality. It is a plain HashMap, written
	 * from updateItem.
	 */
	private static HashMap<Job, ListWidgetJobsView> widgetsByJob = new HashMap<Job, ListWidgetJobsView>();
	
    private Job job;
    private ListWidgetJobsView widget = null;
    private HBox cellBox = new HBox();
    final JobsViewAdvanced jobsView;
    private double defaultOpacity;
    private double defaultPrefHeight;

    public ListCellJobsViewAdvanced(JobsViewAdvanced jobsView) {
        super();
        this.jobsView = jobsView;
        FxRootControl fxControl = FxTools.load(getListWidgetFxml());
        this.cellBox = (HBox) fxControl.root;
        // The opacity and preferred height from the FXML are kept so that updateItem can restore
        // them each time the cell is reused.
        defaultOpacity = this.cellBox.getOpacity();
        defaultPrefHeight = this.cellBox.getPrefHeight();
        this.widget = (ListWidgetJobsView) fxControl.controller;
        this.widget.setJobsView(this.jobsView);
        HBox.setHgrow(this.widget, Priority.ALWAYS);
        setGraphic(this.cellBox);
        this.jobsView.linkNavigator();
    }
    
    @Override
    protected Pane getCellRoot() {
    	return cellBox;
    }
    
    /**
     * Subclasses may return a different FXML, but its root must be an HBox and its controller a
     * ListWidgetJobsView, or the casts in the constructor fail.
     */
    protected String getListWidgetFxml() {
    	return AppFace.get().getFxml("ListWidgetJobsViewAdvanced");
    }
    
    @Override
    protected void updateItem(Job job, boolean empty) {
    	// Drops any old mapping for the incoming job first; with a null job this removes the null
    	// key. The previous job's mapping is dropped too if it still points at this cell's widget.
    	widgetsByJob.remove(job);
    	widgetsByJob.remove(this.job, widget);
        super.updateItem(job, empty);
        setText(null);
        if (cellBox != null) {
            // Reset before showing new content, so changes made to the box for one job do not
            // carry over to the next.
            cellBox.setOpacity(defaultOpacity);
            cellBox.setPrefHeight(defaultPrefHeight);
        }
        if (empty) {
        	// Empty rows still call showDetails, passing null.
        	this.widget.showDetails(null);
            this.job = null;
            setGraphic(null);
        } else {
            this.job = job;
            setGraphic(this.cellBox);
            this.widget.showDetails(this.job);
            // A non-empty row holding a null job is displayed but not added to the map.
            if (this.job != null) widgetsByJob.put(this.job, widget);
        }
        // Deferred with runLater so that linkNavigator runs after the current cell update. The
        // constructor also calls it once directly.
        Platform.runLater(new Runnable() {
			@Override
			public final void run() {
		        jobsView.linkNavigator();
			}
        });
    }
}
