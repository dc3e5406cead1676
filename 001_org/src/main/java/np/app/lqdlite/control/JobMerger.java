/*
 * Turns a list of jobs into the job map that the export dialog runs, and opens that dialog. With
 * output settings, all inputs are folded into one dummy job whose cut sections come from every
 * input. processJobs checks the modal-dialog flag and whether there is any work, pauses the scene,
 * shows the dialog, and then restores the scene. getMergerJob builds a separate merged job whose
 * frame rate and size are the smallest found across the inputs.
 */
package np.app.lqdlite.control;

import java.util.HashMap;
import java.util.List;

import javafx.collections.ObservableList;

import np.app.fixflick.RootScene;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.JobTools;
import org.op.video.job.OutputSettings;
import org.op.video.job.jobparts.JobDefaultOptions;
import org.opencv.core.Size;

public class JobMerger
{
	/**
	 * A null outSets maps each job on its own. Otherwise inputs are cloned so that the shared
	 * settings are written to the copies and not to the caller's jobs. Videos add their cut
	 * sections, and each image becomes one cut section with the image duration taken from outSets'
	 * job.
	 */
	protected HashMap<Job, List<Job>> getJobsMaps(ObservableList<Job> jobs, OutputSettings outSets)
	{
		if (outSets == null)
		{
			// process individually
			return JobTools.getJobsMap(jobs);
		}
		// process as single merged job
		Job job = JobFactory.getInstance().getJobDummy();
		job.getInputFile().setIsImage(false);
		job.getCutSections().clear();
		job.getJobParts().getSpeed().setEnabled(true);
		job.getJobParts().getNoise().setMultiFrames(false);
		OutputSettings.copy(outSets, job.getOutputSettings());
		for (Job ajob : jobs)
		{
			Job cloneJob = (Job) ajob.clone();
			OutputSettings.copy(outSets, cloneJob.getOutputSettings());
			if (!cloneJob.getInputFile().isImage())
			{
				job.getCutSections().addAll(cloneJob.getCutSections());
			} else
			{// images
				double fpsOfFini = outSets.getJob().getOutputSettings().getImageOutputAsVideoDurationS();
				cloneJob.getOutputSettings().setImageOutputAsVideoDurationS(fpsOfFini);
				CutSection cutSect = new CutSection(cloneJob);
				job.getCutSections().add(cutSect);
			}
		}
		// all cut sections
		for (CutSection cutSect : job.getCutSections().getList())
		{
			// Every section, whether from a video or an image, is pointed at the same merger job
			// from outSets.
			cutSect.setMergerJob(outSets.getJob());// same instance
		}
		job.setOriginalSize(outSets.getOutSize());
		return JobTools.getJobsMap(job);
	}

	/**
	 * Also sets the interlaced flag on every input job. Width and height minima are kept
	 * separately, so videos of 1920x800 and 1280x1080 give a size of 1280x800. Image sizes are
	 * used only when no video set minSize. An empty list keeps the 9999999 sentinel size unless a
	 * chosen size is given.
	 */
	public Job getMergerJob(ObservableList<Job> jobsList, int choosenWidth, int choosenHeight, boolean interlaced)
	{
		double minFps = 9999999.0;
		int minVidWidth = 9999999;
		int minVidHeight = 9999999;
		int minImgWidth = 9999999;
		int minImgHeight = 9999999;
		Size minSize = null;
		for (Job anyJob : jobsList)
		{
			anyJob.setInterlaced(interlaced);
			if (!anyJob.getInputFile().isImage())
			{
				double thisFPS = anyJob.getOutputSettings().getOutFps();
				if (thisFPS < minFps) // Double minimum
				{
					minFps = thisFPS;
				}
				int thisWidth = anyJob.getOutputSettings().getOutWidth();
				if (thisWidth < minVidWidth) // int minimum
				{
					minVidWidth = thisWidth;
					minSize = anyJob.getOutputSettings().getOutSize();
				}
				int thisHeight = anyJob.getOutputSettings().getOutHeight();
				if (thisHeight < minVidHeight) // int minimum
				{
					minVidHeight = thisHeight;
					minSize = anyJob.getOutputSettings().getOutSize();
				}
			} else
			// images
			{
				int _thisWidth = anyJob.getOutputSettings().getOutWidth();
				if (_thisWidth < minImgWidth) // int minimum
				{
					minImgWidth = _thisWidth;
				}
				int _thisHeight = anyJob.getOutputSettings().getOutHeight();
				if (_thisHeight < minImgHeight) // int minimum
				{
					minImgHeight = _thisHeight;
				}
			}
		}
		// With only images, the frame rate stays at the sentinel. A minimum of 0 is also replaced
		// by 25.
		if (minFps == 0 || minFps >= 9999999.0)
		{// there are no videos
			minFps = 25.0;// default FPS
		}
		Size mergedSize = new Size(minVidWidth, minVidHeight);
		if (minSize == null)
		{
			mergedSize = new Size(minImgWidth, minImgHeight);
		}
		Job job = JobFactory.getInstance().getJobDummy();
		job.getInputFile().setIsImage(false);
		JobDefaultOptions jOpts = new JobDefaultOptions();
		jOpts.setDefaultOptions(job, false);
		job.getJobParts().getFisheye().setEnabled(false);
		job.getJobParts().getSpeed().setEnabled(true);
		job.getOutputSettings().setOutFps(minFps);
		job.getOutputSettings().setKeepAspectRatio(false);
		job.getOutputSettings().setOutSize(mergedSize);
		job.setOriginalSize(mergedSize);

		for (Job anyJob : jobsList)
		{
			if (anyJob.getInputFile().isImage())
			{
				// Each image gets a one-frame section from 0 to 1, while video sections are added
				// as the same instances the input jobs hold.
				CutSection cutSection = new CutSection(anyJob);
				cutSection.setEnabled(true);
				cutSection.setStartFrame(0);
				cutSection.setEndFrame(1);
				job.getCutSections().add(cutSection);
			} else
			{
				for (CutSection cutSect : anyJob.getCutSections().getList())
				{
					job.getCutSections().add(cutSect);
				}
			}
		}
		// A chosen size replaces the merged size only when both dimensions are positive. The
		// original size stays the merged minimum.
		if (choosenWidth > 0 && choosenHeight > 0)
		{
			job.getOutputSettings().setOutSize(choosenWidth, choosenHeight);
		}
		return job;
	}

	/**
	 * Returns true at the first image, or at the first enabled cut section of a video. A list with
	 * only fully disabled videos, or an empty list, gives false.
	 */
	public boolean hasJobs(ObservableList<Job> jobsList)
	{
		for (Job anyJob : jobsList)
		{
			if (anyJob.getInputFile().isImage())
				return true;
			else
			{
				for (CutSection cutSect : anyJob.getCutSections().getList())
				{
					if (cutSect.isEnabled())
						return true;
				}
			}
		}
		return false;
	}

	public void processJobs(ObservableList<Job> jobsList, OutputSettings outSets, RootScene rootScene)
	{
		if (rootScene.isShowingModalDialog())
			return;
		if (!hasJobs(jobsList))
			return;

		System.gc();
		PopOverCreator.closeAllPops();
		rootScene.stopPlayers();
		// The flag is cleared and the players are resumed right after show returns.
		rootScene.setShowingModalDialog(true); // do not open two modal windows at the same time

		FxRootControl fxRoot = null;
		ExportProgressDialogLite progressDialog = null;

		/*
		 * customized PostProcess progressDialog
		 */
		fxRoot = FxTools.load(AppFace.get().getFxml("ExportProgressLite"));
		progressDialog = (ExportProgressDialogLite) fxRoot.controller;

		final HashMap<Job, List<Job>> idJobMap = getJobsMaps(jobsList, outSets);
		progressDialog.setJobs(idJobMap, null);
		progressDialog.show(fxRoot, JavaApplication.getLabel("export"), false);
		rootScene.setShowingModalDialog(false);
		rootScene.resumePlayers();
	}

	public void processMergeJob(ObservableList<Job> jobsList, Job outJob, RootScene rootScene)
	{
		// Passes outJob's output settings on, which makes getJobsMaps take the merged branch
		// whenever they are non-null.
		processJobs(jobsList, outJob.getOutputSettings(), rootScene);
	}
}
