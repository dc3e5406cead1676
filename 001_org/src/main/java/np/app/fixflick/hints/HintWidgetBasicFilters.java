/*
 * Hint for the fxTbFisheye node in the widget of the first job listed in the given jobs view,
 * arrow at right centre, text from label tut_jwb_filt.
 */
package np.app.fixflick.hints;

import java.util.HashMap;

import javafx.scene.Node;

import np.app.fixflick.control.JobsView;
import np.app.fixflick.control.ListWidgetJobsViewBasic;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;
import org.op.video.job.Job;

public class HintWidgetBasicFilters extends FxAppHint 
{
	private final JobsView jobsView;
	private final HashMap<Job, ListWidgetJobsViewBasic> jobWidgets;
	
	public HintWidgetBasicFilters(JobsView jobsView, HashMap<Job, ListWidgetJobsViewBasic> jobWidgets)
	{
		this.jobsView = jobsView;
		this.jobWidgets = jobWidgets;
	}
	
	@Override public PopOver.ArrowLocation getArrowLocation() { return PopOver.ArrowLocation.RIGHT_CENTER; }
	/**
	 * An empty job list or a first job missing from the widget map throws, and the null returned
	 * keeps the hint waiting until both exist; it follows HintDragHere.
	 */
	@Override public Node getHintedNode()
	{
		try
		{
			Job job = this.jobsView.fxListJobs.getItems().get(0);
			return this.jobWidgets.get(job).fxTbFisheye;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	@Override public String getText() { return JavaApplication.getLabel("tut_jwb_filt"); }
	
}
