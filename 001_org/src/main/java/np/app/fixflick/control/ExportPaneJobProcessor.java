/*
 * Exports video jobs. Any jobs that need analysis are analysed first, one after another, and then
 * a progress dialog opens, fed by a map from each job to its sub-jobs. When the dialog closes,
 * finished jobs can be removed from the main list. The merged path builds a single job whose cut
 * sections gather every input, shows it in a popup and names the output file after the inputs. It
 * then sends that job through the same export path. The scene's modal-dialog flag is set for the
 * length of the export, and processJobs does nothing while it is set.
 */
package np.app.fixflick.control;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;

import np.app.fixflick.RootScene;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.misc.StringTools;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.ThreadTools;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.JobTools;
import org.op.video.job.OutputSettings;
import org.op.video.job.jobparts.JobDefaultOptions;
import org.opencv.core.Size;

public class ExportPaneJobProcessor
{
	/**
	 * Supplies the output folder, which is read when exporting and rejected if it cannot be
	 * written to.
	 */
	public interface IFolderGetter
	{
		public abstract String getOutFolder();
	}
	
	/**
	 * Removes the head of the list, analyses it, and recurses only from the completion callback
	 * when analysis reports finished, so jobs run strictly one at a time and the caller's list is
	 * emptied as it goes. If an analysis reports unfinished, the chain stops and onComplete is
	 * never called; once the list is empty, onComplete receives true.
	 */
	private void analyzeJobs(final List<Job> jobs,
			final OutputSettings settings, final Delegs.BooleanObserver onComplete)
	{
		if (jobs.size() > 0)
		{
			Job _analyzeJob = jobs.remove(0 /* removes the element */);
			final VideoAnalysisRunner runner = new VideoAnalysisRunner(
					_analyzeJob);
			runner.analyzeVideo(new Delegs.BooleanObserver()
			{
				@Override
				public void invoke(boolean isFinished)
				{
					if (isFinished)
						analyzeJobs(jobs, settings, onComplete);
				}
			});
		} else
		{
			/* no more analysis required from the jobs */
			onComplete.invoke(jobs.size() == 0);
		}
	}

	/**
	 * Builds the merged file name from each input's base name, with its extension removed and
	 * shortened through StringTools.truncate to 15, joined with ", ". The joined name is truncated
	 * to 50 and given the output codec's extension. Returns null when the folder is not writable
	 * or anything throws; otherwise returns the path produced by FileTools.makeSureDoesNotExist.
	 */
	private static String buildOutputFileName(
			final ObservableList<Job> jobList, IFolderGetter folder_getter,
			final OutputSettings settings)
	{
		try
		{
			String joined = "";
			String joinChars = ", ";
			for (Job job : jobList)
			{
				File file = new File(job.getInputFile().getFileName());
				String fileName = file.getName();
				String extension = "." + FileTools.getExtension(fileName);
				String fileNameNoExtension = StringTools
						.replaceLast(fileName, extension, "");
				String fileName_truncated = StringTools.truncate(
						fileNameNoExtension, 15).trim();
				joined += fileName_truncated + joinChars;
			}

			// Strips the trailing separator, e.g. "a, b, " becomes "a, b". An empty job list
			// leaves the empty string untouched.
			if (joined.length() > joinChars.length())
			{
				joined = joined.substring(0,
						joined.length() - joinChars.length());
			}
			String fileName = FileTools.replaceExtension(
					StringTools.truncate(joined, 50), settings.getOutCodec()
							.getFileExtension());

			String outFolder = folder_getter.getOutFolder();
			if (!FileTools.canWriteToFolder(outFolder))
			{
				return null;
			}
			File outFile = new File(outFolder, fileName);

			fileName = FileTools.makeSureDoesNotExist(outFile.getAbsolutePath());

			return fileName;
		} catch (Exception e)
		{
			JavaApplication.log(e);
			return null;
		}
	}

	/**
	 * With no shared settings, the map comes straight from the jobs. With shared settings, a
	 * single dummy job collects the cut sections of every input and becomes the only source for
	 * the map, so everything renders into one output.
	 */
	protected HashMap<Job, List<Job>> getJobsMaps(final ObservableList<Job> jobs,
			final OutputSettings outputSettingsForAll)
	{
		if (outputSettingsForAll == null)
		{
			HashMap<Job, List<Job>> ret = JobTools.getJobsMap(jobs);
			return ret;
		}
		final Job mainJob = JobFactory.getInstance().getJobDummy();
		mainJob.getInputFile().setIsImage(false);
		mainJob.getCutSections().clear();
		mainJob.getJobParts().getSpeed().setEnabled(true);
		mainJob.getJobParts().getNoise().setMultiFrames(false);
		OutputSettings.copy(outputSettingsForAll, mainJob.getOutputSettings());
		/* audio volume and removal are taken from the output settings */
		mainJob.getOutputSettings().setAudioVolume(
				outputSettingsForAll.getAudioVolume());
		mainJob.getOutputSettings().setRemoveAudio(
				outputSettingsForAll.isRemoveAudio());
		for (Job job : jobs)
		{
			/* work on a copy of the job */
			Job curJob = (Job) job.clone();

			OutputSettings.copy(outputSettingsForAll,
					curJob.getOutputSettings());
			// Video inputs contribute their own cut sections; an image becomes one whole-image
			// section lasting the merger job's image duration.
			if (!curJob.getInputFile().isImage())
			{
				// add section to master cutsection holder
				mainJob.getCutSections().addAll(curJob.getCutSections());
			} else
			{
				/* apply output settings for images */
				double img_seconds = outputSettingsForAll.getJob()
						.getOutputSettings().getImageOutputAsVideoDurationS();
				curJob.getOutputSettings().setImageOutputAsVideoDurationS(
						img_seconds);
				/* add whole image as a cut section */
				mainJob.getCutSections().add(new CutSection(curJob));
			}
		}

		/*
		 * In case of merging, render all cut sections' output to merger job
		 * output.
		 */

		for (CutSection cutSection : mainJob.getCutSections().getList())
		{
			// Every section renders into the job held by the shared settings, which is how
			// separate inputs end up merged.
			cutSection.setMergerJob(outputSettingsForAll.getJob());
		}

		/* use the output size as the original size */
		mainJob.setOriginalSize(outputSettingsForAll.getOutSize());
		HashMap<Job, List<Job>> ret = JobTools.getJobsMap(mainJob);
		return ret;
	}

	/**
	 * Finds the smallest fps, width and height among video jobs, and the smallest width and height
	 * among image jobs, starting from a large sentinel. The width and height minima may come from
	 * different jobs: 1920x800 and 1280x1080 give 1280x800. The dummy job gets that fps and size
	 * without keeping the aspect ratio, and it receives every input as cut sections.
	 */
	public Job getMergerJob(final ObservableList<Job> jobs)
	{
		/* find the smallest fps and size */
		int width = 9999999;
		int height = 9999999;
		double fps = 9999999;
		int img_width = 9999999;
		int img_height = 9999999;
		Size max_size = null;
		for (Job job : jobs)
		{
			if (job.getInputFile().isImage())
			{
				int _width = job.getOutputSettings().getOutWidth();
				if (_width < img_width)
				{
					img_width = _width;
					job.getOutputSettings().getOutSize();
				}
				int _height = job.getOutputSettings().getOutHeight();
				if (_height < img_height)
				{
					img_height = _height;
					job.getOutputSettings().getOutSize();
				}
			} else
			{
				double _fps = job.getOutputSettings().getOutFps();
				if (_fps < fps)
				{
					fps = _fps;
				}
				int _width = job.getOutputSettings().getOutWidth();
				if (_width < width)
				{
					width = _width;
					max_size = job.getOutputSettings().getOutSize();
				}
				int _height = job.getOutputSettings().getOutHeight();
				if (_height < height)
				{
					height = _height;
					max_size = job.getOutputSettings().getOutSize();
				}
			}
		}
		// Falls back to 25 fps when no video job set a rate or the smallest rate was zero.
		if (fps == 0 || fps >= 9999999)
		{
			fps = 25;
		}
		Size pos_size = new Size(width, height);
		// max_size stays null only when no video job lowered the minimum width or height, as with
		// an image-only list, so the image minima are used instead.
		if (max_size == null)
		{
			pos_size = new Size(img_width, img_height);
		}

		Job dummyJob = JobFactory.getInstance().getJobDummy();
		dummyJob.getInputFile().setIsImage(false);
		new JobDefaultOptions().setDefaultOptions(dummyJob, false);
		dummyJob.getJobParts().getFisheye().setEnabled(false);
		dummyJob.getJobParts().getSpeed().setEnabled(true);
		dummyJob.getOutputSettings().setOutFps(fps);
		dummyJob.getOutputSettings().setKeepAspectRatio(false);
		dummyJob.getOutputSettings().setOutSize(pos_size);
		dummyJob.setOriginalSize(pos_size);
		for (Job job : jobs)
		{
			if (!job.getInputFile().isImage())
			{
				/* append all sections */
				for (CutSection cutSection : job.getCutSections().getList())
				{
					// The video job's own section objects are added, not new ones.
					dummyJob.getCutSections().add(cutSection);
				}
			} else
			{
				// Each image becomes a section spanning frames 0 to 1.
				CutSection cutSection = new CutSection(job);
				cutSection.setEnabled(true);
				cutSection.setStartFrame(0);
				cutSection.setEndFrame(1);
				dummyJob.getCutSections().add(cutSection);
			}
		}

		return dummyJob;
	}

	/**
	 * Returns true at the first image job or the first enabled cut section; an empty list, or one
	 * whose videos have no enabled sections, gives false.
	 */
	public boolean hasJobs(final ObservableList<Job> tableItems)
	{
		for (Job job : tableItems)
		{
			if (job.getInputFile().isImage())
				return true;
			for (CutSection section : job.getCutSections().getList())
			{
				if (section.isEnabled())
				{
					return true;
				}
			}
		}
		return false;
	}

	public void processJobs(final ObservableList<Job> jobList,
			final ObservableList<Job> processList,
			final boolean removeFinosheIn, final OutputSettings outputSettings,
			final RootScene scene, final IFolderGetter folder_getter)
	{
		// Nothing is started while another modal dialog is showing or when there is nothing to
		// export.
		if (scene.isShowingModalDialog() || !hasJobs(processList))
			return;
			
		System.gc();
					
		PopOverCreator.closeAllPops();
		scene.stopPlayers();

		/* collect the jobs that need analysis before export */
		List<Job> analysisNeededJobs = new ArrayList<Job>();
		for (Job job : processList)
		{
			if (job.getJobParts().needsAnalysis())
			{
				analysisNeededJobs.add(job);
			}
		}
		// When no job needs analysis, export starts at once; otherwise it starts only after the
		// whole analysis chain reports finished.
		final boolean needsAnalysis = analysisNeededJobs.size() > 0;

		if (needsAnalysis)
		{
			/*
			 * start analysis and start export after that
			 */
			analyzeJobs(analysisNeededJobs, outputSettings,
					new Delegs.BooleanObserver()
					{
						@Override
						public void invoke(boolean isFinished)
						{
							if (isFinished)
							{
								runExport(jobList, processList,
										removeFinosheIn, outputSettings, scene,
										folder_getter);
							}
						}
					});
		} else
		{
			runExport(jobList, processList, removeFinosheIn, outputSettings,
					scene, folder_getter);
		}

	}

	/**
	 * Checks the folder again, because export may start later than the request, after analysis. It
	 * marks the scene modal before building the jobs map and showing the progress dialog. The
	 * close callback clears that flag and resumes the players.
	 */
	private void runExport(ObservableList<Job> jobList,ObservableList<Job> jobsToProcess,
			final boolean removeFinosheIn, final OutputSettings outputSettings,
			final RootScene scene, final IFolderGetter folder_getter)
	{
		scene.stopPlayers();
		String outFolder = folder_getter.getOutFolder();
		if (!FileTools.canWriteToFolder(outFolder))
		{
			return;
		}
		scene.setShowingModalDialog(true);
		final FxRootControl dialog = FxTools.load(AppFace.get().getFxml("ExportProgressDialog"));
		final ExportProgressDialog dialogInst = (ExportProgressDialog)dialog.controller;
		final HashMap<Job, List<Job>> jobsMap = getJobsMaps(jobsToProcess, outputSettings);
		dialogInst.setJobs(jobsMap, outFolder);
		dialogInst.show(dialog, JavaApplication.getLabel("export"), false, new Runnable()
		{
			@Override
			public void run()
			{
				if (removeFinosheIn)
				{
					/* remove finished jobs from jobs list */
					ObservableList<Job> finished = FXCollections.observableArrayList(dialogInst.getFinishedJobs());
					for (Job job : finished)
					{
						for (List<Job> val : jobsMap.values())
						{
							val.remove(job);
						}
					}
					// A top-level job leaves jobList only when every one of its sub-jobs finished.
					List<Job> removeList = new ArrayList<Job>();
					/* remove the jobs having no sub-jobs left */
					for (Job job : jobsMap.keySet())
					{
						if (jobsMap.get(job).size() == 0)
						{
							removeList.add(job);
						}
					}
					jobList.removeAll(removeList);
				}
				scene.setShowingModalDialog(false);
				scene.resumePlayers();
			}
		});
	}

	/**
	 * Builds the merger job and records whether any input is an image or has flicker enabled, both
	 * of which are passed to the popup. The popup's callback pauses 1500 ms on its own thread,
	 * then moves to the JavaFX thread to close the popups and start the merged export.
	 */
	public void processJobsMerged(ObservableList<Job> jobList, ObservableList<Job> processList,
			final boolean removeFinosheIn, final RootScene scene,
			Button clickedExportButton, final IFolderGetter folder_getter)
	{
		final ObservableList<Job> jobs = processList;
		final ObservableList<Job> jobList2 = jobList;
		Job merger_job = getMergerJob(processList);
		boolean hasImage = false;
		boolean hasFlicker = false;
		for (Job job : processList)
		{
			if (job.getInputFile().isImage())
			{
				hasImage = true;
			}
			if (job.getJobParts().getFlicker().isEnabled())
			{
				hasFlicker = true;
			}
		}
		final Job merger = merger_job;

		MergedOutput.show(merger_job, hasImage, hasFlicker, new Runnable()
		{
			@Override
			public void run()
			{
				ThreadTools.sleep(1500);
				Platform.runLater(new Runnable()
				{
					@Override
					public void run()
					{
						PopOverCreator.closeAllPops();
						processMergeJob(jobList2, jobs, merger, scene, folder_getter);
					}
				});
			}
		});
	}

	/**
	 * Writes an explicit output file into the merger job's settings and passes those settings as
	 * the shared settings, so getJobsMaps takes its merging branch. Finished jobs are never
	 * removed on this path.
	 */
	public void processMergeJob(ObservableList<Job> jobList, ObservableList<Job> processList,
			Job merger_job, final RootScene scene,
			final ExportPaneJobProcessor.IFolderGetter folder_getter)
	{
		OutputSettings outSettings = merger_job.getOutputSettings();

		String fileName = buildOutputFileName(processList, folder_getter, outSettings);
		// Stops when no name could be built, for example because the folder is not writable.
		if (fileName == null || fileName.length() <= 0)
		{
			return;
		}
		outSettings.setExplicitOutputFile(fileName);
		processJobs(jobList, processList, false, outSettings, scene, folder_getter);
	}
}
