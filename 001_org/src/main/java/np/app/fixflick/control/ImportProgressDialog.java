/*
 * Modal progress dialog that turns a list of chosen files into jobs in two background steps.
 * beginLoad, started from init, expands the files through FileTools.getAllFiles. Next it runs
 * ImportFfMpegCheck when video is allowed, then runs JobCreator with ImportCompletion. Those two
 * share the job and error lists, fill the bar, store the jobs here and close the dialog. Cancel
 * sets a flag that JobCreator checks after each file.
 */
package np.app.fixflick.control;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;

import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.dialogs.PseudoModalDialog;
import org.op.video.job.Job;
import org.op.video.meta.FileMetaReader;

public class ImportProgressDialog extends PseudoModalDialog {
	
	/**
	 * Stays null until ImportCompletion stores the result; after a cancel it receives an empty
	 * list.
	 */
	List<Job> jobs = null;
	@FXML public ProgressBar fxProgressBar;
	@FXML public Button fxBtnCancel;
	boolean canceled = false;
	
	public ImportProgressDialog() {
	}
	
	@Override
	protected void close() {
		super.close();
		System.gc();
	}
	
	
	@FXML
	public void fxHandleBtnCancel() {
		// Only the first click counts; the worker stops after the file it is working on.
		if (!canceled) {
			canceled = true;
			fxBtnCancel.setText( JavaApplication.getLabel("ccancelling"));
			fxBtnCancel.setDisable(true);
		}
	}

	public List<Job> getJobs() {
		return jobs;
	}

	@Override
	protected void init() {
		beginLoad();
	}

	@Override
	protected boolean isPreventCloseApp() {
		return true;
	}

	private List<File> files = new ArrayList<>();
	
	public void setFiles(List<File>files) {
		this.files = files;
	}
	
	public void beginLoad() {
		
		((RootScene) FxApp.getApp().getMainStage().getScene()).stopPlayers();

		canceled = false;
		if (fxProgressBar != null) {
			// -1 makes the bar indeterminate while the files are being expanded.
			fxProgressBar.setProgress(-1);
		}
		
		// With no files, no worker starts and nothing here closes the dialog.
		if (files == null || files.size() == 0) {
			return;
		}
		
		final ArrayList<File> loadedFiles = new ArrayList<>();
		
		Runnable undead = new Runnable() {
			
			@Override
			public final void run() {
				List<File> allFiles = FileTools.getAllFiles(files);
				loadedFiles.addAll(allFiles);
			}
		};
		

		Runnable onComplete = new Runnable() {
			
			@Override
			public final void run() {
				if (FileMetaReader.ALLOWVIDEO) {
					new ImportFfMpegCheck(FxApp.getApp().getMainStage()).checkFfMpeg(loadedFiles);
				}
				// Switches the bar to determinate progress at 0 before JobCreator reports per-file
				// fractions.
				if (fxProgressBar != null) fxProgressBar.setProgress(0);
				ArrayList<Job> returnedJobs = new ArrayList<Job>();
				ArrayList<String> errors = new ArrayList<String>();
				FxTools.runInWorker(new JobCreator(ImportProgressDialog.this, loadedFiles, returnedJobs, errors), new ImportCompletion(ImportProgressDialog.this, returnedJobs, errors));
			}
		};
				
		FxTools.runInWorker(undead, onComplete);
	}




	
}
