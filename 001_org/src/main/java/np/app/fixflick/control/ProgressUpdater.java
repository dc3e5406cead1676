/*
 * Applies one progress report to the dialog on the FX thread. An exception message opens an error
 * dialog with the full log. Otherwise it updates the action label, the current bar, the
 * remaining-time text, the overall bar and the visibility of the performance panel.
 */
package np.app.fixflick.control;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.animate.FxAnimations;
import org.op.tools.logging.Logger;
import org.op.tools.misc.StringTools;
import org.op.tools.numbers.MathTools;
import org.op.video.job.JobProgress;

final class ProgressUpdater implements Runnable {
	private JobProgress progress;
	private ExportProgressDialog dialog;

	ProgressUpdater(ExportProgressDialog instance, JobProgress m) {
		this.dialog = instance;
		this.progress = m;
	}

	@Override
	public final void run() {
		if (progress.localizedExceptionMessage != null) {
			FxDialogs.exception(progress.localizedExceptionMessage + StringTools.BR + StringTools.BR + "====" + StringTools.BR + StringTools.BR + Logger.getLogger().getFullMessage());
		} else {
			// A drop from above 0.5 to below 0.1 is treated as a new pass, so the timer restarts.
			if (progress.progress < 0.1d && dialog.lastProgress > .5d) {
				dialog.startTime = System.currentTimeMillis();
			}
			dialog.lastProgress = progress.progress;

			if (null != dialog.fxLabelAction) {
				dialog.fxLabelAction.setText(progress.description);
			}

			dialog.fxProgressBarCurrent.setProgress(progress.progress);
			final long now = System.currentTimeMillis();
			final long elapsed = (now - dialog.startTime);
			// Total time is estimated as elapsed divided by the fraction done. For example, 30000
			// ms at 0.25 gives 120000 ms, and (120000 - 30000) / 1000 leaves 90 s, shown as "1min,
			// 30sec". At progress 0 the division gives Infinity, or NaN when elapsed is also 0,
			// and the clamp below maps these to 99 h or 1 s.
			final long total = (long) (elapsed / progress.progress);
			long remaining = (total - elapsed) / 1000l;
			remaining = MathTools.clamp(remaining, 1l, 99l * 3600l);
			String timeLbl = ExportProgressDialog.remainingLabel;

			// For example, 7380 s is shown as "2h, 3min".
			if (remaining >= 3600l) {
				long hours = remaining / 3600l;
				long min = (remaining % 3600) / 60l;
				timeLbl += String.format("%dh, %dmin", hours, min);
			} else {
				long min = (remaining % 3600) / 60l;
				long sec = (remaining % 60);
				timeLbl += String.format("%dmin, %dsec", min, sec);
			}
			timeLbl += " (" + dialog.fxLabelCurrent.getText() + ")";
			dialog.fxLblRemaining.setText(timeLbl);

			if (dialog.fxProgressBarTotal != null && dialog.fxLblPercent != null) {
				double cp = dialog.fxProgressBarCurrent.getProgress();
				cp = MathTools.clamp(cp, 0, 1);
				double progressTotal = (dialog.finishedJobs.size() + Math.max(0, cp)) / dialog.jobs.size();
				progressTotal = MathTools.clamp(progressTotal, 0, 1);
				if (progressTotal - dialog.fxProgressBarTotal.getProgress() < 0.05d) {
					dialog.fxProgressBarTotal.setProgress(progressTotal);
				} else {
					FxAnimations.animateProgress(dialog.fxProgressBarTotal, progressTotal);
				}
				int percentageTotal = (int) (progressTotal * 100d);
				percentageTotal = MathTools.clamp(percentageTotal, 0, 100);
				dialog.fxLblPercent.setText(percentageTotal + "% (" + (1 + dialog.finishedJobs.size()) + " / " + dialog.jobs.size() + ")");
			}

			// The overall bar is hidden while the processor is analyzing.
			dialog.showHideOverallProgressBar(!progress.isAnalyzing);

			// The performance panel is hidden while the description equals the localized analyze
			// label.
			boolean hidePerf = String.valueOf(progress.description).equals(JavaApplication.getLabel("canalyze"));
			try {
				if (hidePerf) {
					dialog.fxVbox.getChildren().remove(dialog.fxLbPerf);
					dialog.fxVbox.getChildren().remove(dialog.fxSpPerfData);
					dialog.perfVisible = false;
				} else {
					if (!dialog.perfVisible) {
						dialog.fxVbox.getChildren().add(dialog.fxVbox.getChildren().size() - 1, dialog.fxLbPerf);
						dialog.fxVbox.getChildren().add(dialog.fxVbox.getChildren().size() - 1, dialog.fxSpPerfData);
						dialog.perfVisible = true;
					}
				}
			} catch (Exception ex) {
			}
		}
	}
}
