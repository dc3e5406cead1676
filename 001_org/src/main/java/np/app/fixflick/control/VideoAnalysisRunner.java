/*
 * Runs one job through the export progress dialog in analysis-only mode, then checks the analysis
 * data for the parts the corrections need. The observer given to analyzeVideo receives true when
 * the dialog ends without being cancelled. checkAnalysisResult disables shake correction if its
 * data is missing.
 */
package np.app.fixflick.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.observers.Delegs;
import org.op.video.job.CutSection;
import org.op.video.job.Job;

public class VideoAnalysisRunner
{
	private final Job job;

	public VideoAnalysisRunner(Job job)
	{
		this.job= job;
	}

	public void analyzeVideo(final Delegs.BooleanObserver observer)
	{
		try
		{
			PopOverCreator.closeAllPops();
			final FxRootControl r= FxTools.load(AppFace.get().getFxml("ExportProgressDialog"));
			final ExportProgressDialog controller= (ExportProgressDialog) r.controller;

			// The dialog takes a map from each job to a list of jobs; here the job maps to a list
			// holding only itself.
			HashMap<Job, List<Job>> jobs= new HashMap<>();
			List<Job> t= new ArrayList<>();
			t.add(job);
			jobs.put(job, t);

			controller.setJobs(jobs, "");
			controller.setAnalysisOnly(true);
			controller.show(r, JavaApplication.getLabel("canalyze2"), false, new Runnable()
			{
				@Override
				public void run()
				{
					if (observer != null) observer.invoke(!controller.isCanceled());
				}
			});
		}
		catch (Exception e)
		{
		}
	}

	public boolean checkAnalysisResult(boolean checkShake, boolean checkHistogram)
	{
		boolean showDialogCorrection= false;
		// Without frame transforms, shake is disabled on the job and on each cut section, so no
		// section keeps it enabled. Missing histogram data only sets the flag that is returned.
		if (checkShake
				&& job.getAnalysisData().getFrameTransList() == null)
		{
			showDialogCorrection= true;
			job.getJobParts().getShake().setEnabled(false);

			for (CutSection c : job.getCutSections().getList())
				c.getJobParts().getShake().setEnabled(false);
		}
		if (checkHistogram
				&& job.getAnalysisData().getHistogramMinMax() == null)
		{
			showDialogCorrection= true;
		}
		return showDialogCorrection;
	}
}
