/*
 * Acts on the overwrite answer: 0 closes the dialog, and any other value runs the jobs, with
 * output skipped when the value is 4. The worker waits 2.5 seconds, creates the processor and
 * processes the jobs in order until a cancel. Observers forward progress and timings to the
 * dialog, and the completion runnable may show the finished dialog before closing.
 */
package np.app.fixflick.control;

import javafx.application.Platform;

import org.op.tools.fx.FxTools;
import org.op.tools.fx.dialogs.YesNoCancelDialogHandler;
import org.op.tools.threading.ThreadTools;
import org.op.video.job.Job;
import org.op.video.job.JobPerformance;
import org.op.video.job.JobProgress;

final class ExportStarter implements YesNoCancelDialogHandler {

	final ExportProgressDialog instance;

	ExportStarter(ExportProgressDialog instance) {
		this.instance = instance;
	}

	@Override
	public final void handle(int val) {
		if (val == 0) {
			instance.close();
		} else {
			final boolean skipOutput = (val == 4) ? true : false;
			final JobProgress.JobProgressObserver po = new JobProgress.JobProgressObserver() {
				@Override
				public final void invoke(JobProgress progress) {
					// The observer is invoked during processing, so the UI update is deferred to
					// the FX thread.
					Platform.runLater(new ProgressUpdater(instance, progress));
				}
			};
			final JobPerformance.JobPerformanceObserver pp = new JobPerformance.JobPerformanceObserver() {
				@Override
				public final void invoke(JobPerformance performance) {
					instance.showPerformance(performance);
				}
			};
			FxTools.runInWorker(new Runnable() {
				public final void run() {
					ThreadTools.sleep(2500);
					// The processor is created on the worker thread. A cancel pressed before this
					// point only sets the flag, which is checked before each job.
					instance.jobProcessor = instance.getJobProcessor();
					for (Job job : instance.jobs) {
						if (instance.cancelled) {
							break;
						}
						Platform.runLater(new JobStartUpdater(instance, job));
						instance.showPerformance(null);

						boolean ok = instance.jobProcessor.process(job, po, pp, instance.isAnalysisOnly, skipOutput);

						instance.lastProcessOk = ok;
						// A job interrupted by a cancel is not added to finishedJobs.
						if (instance.cancelled) {
							break;
						} else {
							instance.finishedJobs.add(job);
						}
					}
				}
			}, new Runnable() {
				public final void run() {
					if (instance.lastProcessOk) {
						if (!instance.isCanceled()) {
							if (!instance.isAnalysisOnly) {
								if (instance.finishedJobs.size() > 0) {
									if (instance.showFinishedMessage) {
										if (instance.beforeShowFinished != null) {
											instance.beforeShowFinished.run();
										}
										instance.runShowExportFinishedDialog.run();
									}
								}
							}
						}
					}
					// The dialog is closed whether or not the finished dialog was shown.
					instance.close();
				}
			});
		}
	}
}
