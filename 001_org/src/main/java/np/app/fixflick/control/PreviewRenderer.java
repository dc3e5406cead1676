package np.app.fixflick.control;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.job.CutSection;
import org.op.video.job.Job;

/**
 * Shows rendered preview scene
 * 
 */
public class PreviewRenderer {
	/**
	 * Renders a preview clip to a temporary file and opens it when done.
	 * 
	 * @param job
	 *            job to render the clip from
	 * @param scene
	 *            scene whose players are stopped while rendering
	 * @param startFrame
	 *            first frame of the clip
	 * @param durationMs
	 *            clip length in milliseconds
	 */
	public void renderPreviewVideo(Job job, final RootScene scene, int startFrame, int durationMs) {
		// stop players
		scene.stopPlayers();

		// The clip goes to a temporary file in the app folder, never to the job's output folder,
		// and is opened in the browser when done.
		String folderName = FxApp.getApp().getAppDesc().folderName;
		File file = FileTools.createTempFile(folderName, job
				.getOutputSettings()
				.getOutCodec().getFileExtension());
		// The modal flag and the paused players are both restored only in the dialog's completion
		// callback.
		scene.setShowingModalDialog(true);
		FxRootControl guiForStatus = FxTools.load(AppFace.get().getFxml(
				"ExportProgressDialog"));
		ExportProgressDialog dlg = (ExportProgressDialog) guiForStatus.controller;
			/*
			 * must render to temporary file instead of output folder!
			 */
			/*
			 * Create Map of jobs and subJobs...
			 */
			final File f = file;
			int durationMs2 = durationMs;
			int startFrame2 = startFrame;
			Job initialJob = job;
			HashMap<Job, List<Job>> mapJobs = new HashMap<Job, List<Job>>();
			List<Job> preparedJobs = new ArrayList<Job>();
			/*
			 * clip only
			 */
			Job job2 = (Job) initialJob.clone();
			job2.getOutputSettings().setExplicitOutputFile(
					f.getAbsolutePath());
			// Milliseconds are converted to frames. For example, 5000 ms at 25 fps gives 125
			// frames after the start, truncated.
			int endFrameSub = startFrame2
					+ (int) (durationMs2 * initialJob.getFps() * 0.001);
			job2.getCutSections().clear();
			CutSection cut = new CutSection(job2);
			cut.setStartFrame(startFrame2);
			cut.setEndFrame(endFrameSub);
			/*
			 * add cut to job
			 */
			job2.getCutSections().add(cut);

			preparedJobs.add(job2);
			mapJobs.put(initialJob, preparedJobs);
		/*
		 * init by jobs
		 */
		dlg.setShowFinishedMessage(false);
			dlg.setJobs(mapJobs, 
					folderName);
	
			dlg.show(guiForStatus, JavaApplication.getLabel("export"), false,
					new Runnable() {
						@Override
						public void run() {
							scene.setShowingModalDialog(false);
							scene.resumePlayers();
							FxBrowser.navigate(f.toURI().toString());
						}
					});
		}
}
