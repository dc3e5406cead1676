/*
 * Runs as a worker task and turns each file into a job through JobFactory, collecting jobs and
 * failure messages in the lists it shares with ImportCompletion. After each file it posts a
 * progress update, pauses 100 ms and checks the dialog's cancel flag.
 */
package np.app.fixflick.control;

import java.io.File;
import java.util.List;

import javafx.application.Platform;

import np.app.fixflick.db.JobPersistor;

import org.op.tools.threading.ThreadTools;
import org.op.video.job.Job;
import org.op.video.job.JobCreateException;
import org.op.video.job.JobFactory;

final class JobCreator implements Runnable {
	private List files;
	private List jobs;
	private List errors;
	private ImportProgressDialog dialog;

	JobCreator(ImportProgressDialog d, List f, List j, List e) {
		dialog = d;
		files = f;
		jobs = j;
		errors = e;
	}

	public final void run() {
		int index = 0;
		for (final File file : (List<File>) files) {
			try {
				Job job = JobFactory.getInstance().getJob(file.getAbsolutePath(), JobPersistor.getInstance());
				jobs.add(job);
			}
			catch (JobCreateException jce) {
				errors.add(jce.getMsg());
			}
			index ++;
			if (null != dialog.fxProgressBar) {
				Platform.runLater(new ImportProgressUpdate(dialog, index, files));
			}
			ThreadTools.sleep(100);
			if (dialog.canceled) {
				// Cancel empties both lists, so no jobs are kept and no error dialog appears.
				jobs.clear();
				errors.clear();
				break;
			}
			
		}
	}
}
