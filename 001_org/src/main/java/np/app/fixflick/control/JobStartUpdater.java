/*
 * Prepares the dialog on the FX thread when a job starts. It restarts the timer, shows the file
 * name, and sets the current bar to 0, or to indeterminate (-1) for images. It then recomputes
 * overall progress and shows or hides the performance panel.
 */
package np.app.fixflick.control;

import org.op.tools.fx.animate.FxAnimations;
import org.op.tools.numbers.MathTools;
import org.op.video.job.Job;

final class JobStartUpdater implements Runnable {
	private Job job;
	private ExportProgressDialog dialog;

	JobStartUpdater(ExportProgressDialog instance, Job job) {
		this.dialog = instance;
		this.job = job;
	}

	@Override
	public final void run() {
		dialog.startTime = System.currentTimeMillis();
		String fn = dialog.getDisplayedFileName(job);
		dialog.fxLabelCurrent.setText(fn);
		boolean image = job.getInputFile().isImage();
		if (image) {
			dialog.fxProgressBarCurrent.setProgress(-1);
			dialog.fxLblRemaining.setText("");
		} else {
			dialog.fxProgressBarCurrent.setProgress(0);
		}

		if (dialog.fxProgressBarTotal != null && dialog.fxLblPercent != null) {
			double cp = dialog.fxProgressBarCurrent.getProgress();
			cp = MathTools.clamp(cp, 0, 1);
			// For example, 2 finished jobs of 5 with current progress 0 gives 0.4. An image's -1
			// is clamped to 0 first.
			double progressTotal = (dialog.finishedJobs.size() + Math.max(0, cp)) / dialog.jobs.size();
			progressTotal = MathTools.clamp(progressTotal, 0, 1);
			// Steps under 0.05, including any decrease, are set directly. Larger jumps are
			// animated.
			if (progressTotal - dialog.fxProgressBarTotal.getProgress() < 0.05d) {
				dialog.fxProgressBarTotal.setProgress(progressTotal);
			} else {
				FxAnimations.animateProgress(dialog.fxProgressBarTotal, progressTotal);
			}
			int percentageTotal = (int) (progressTotal * 100d);
			percentageTotal = MathTools.clamp(percentageTotal, 0, 100);
			// The current job is counted as 1 plus the finished jobs, for example "40% (3 / 5)".
			dialog.fxLblPercent.setText(percentageTotal + "% (" + (1 + dialog.finishedJobs.size()) + " / " + dialog.jobs.size() + ")");
		}

		final boolean hidePerf = image;
		try {
			if (hidePerf) {
				dialog.fxVbox.getChildren().remove(dialog.fxLbPerf);
				dialog.fxVbox.getChildren().remove(dialog.fxSpPerfData);
				dialog.perfVisible = false;
			} else {
				if (!dialog.perfVisible) {
					// Inserting at size minus 1 keeps the vbox's last child at the bottom.
					dialog.fxVbox.getChildren().add(dialog.fxVbox.getChildren().size() - 1, dialog.fxLbPerf);
					dialog.fxVbox.getChildren().add(dialog.fxVbox.getChildren().size() - 1, dialog.fxSpPerfData);
					dialog.perfVisible = true;
				}
			}
		} catch (Exception ex) {
		}
	}
}
