/*
 * Runs on the FX thread through runLater: it fills the bar, hands the created jobs to the dialog,
 * closes it, then shows any import errors.
 */
package np.app.fixflick.control;

import java.util.List;

import javafx.application.Platform;

final class ImportCompletion implements Runnable {
	final List jobs;
	final List errors;
	final ImportProgressDialog dialog;

	ImportCompletion(ImportProgressDialog id, List j, List e) {
		dialog = id;
		jobs = j;
		errors = e;
	}

	public final void run() {
			Platform.runLater(new Runnable() {

				public final void run() {
					if (null != dialog.fxProgressBar) {
						dialog.fxProgressBar.setProgress(1d);
					}
					// getJobs returns null until this assignment.
					dialog.jobs = jobs;
					dialog.close();
					JobImportErrorDialog.showIfNeeded(errors);
				}
			});
	}
}
