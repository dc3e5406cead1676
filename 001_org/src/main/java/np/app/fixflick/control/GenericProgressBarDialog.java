package np.app.fixflick.control;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;

import org.op.tools.fx.FxTools;
import org.op.tools.fx.dialogs.PseudoModalDialog;
import org.op.tools.observers.Delegs;
import org.op.tools.observers.RunnableProgress;

/**
 * Generic progress bar dialog 
 */
public class GenericProgressBarDialog extends PseudoModalDialog {
	
	private RunnableProgress progressTask = null;

	@FXML public ProgressBar fxProgress;
	
	public GenericProgressBarDialog() {
	}
	
	@Override
	protected void init() {
		// Needs setRun called before init, or progressTask is null here.
		progressTask.addObserver(new Delegs.IntIntObserver() {
			public final void invoke(int progr, int max) {
				// Skips updates with max 0 to avoid division by zero; e.g. 3 of 12 shows 0.25. The
				// task reports from its own threads, so the bar is set on the FX thread.
				if(max != 0) {
					Platform.runLater(() -> fxProgress.setProgress(progr / (double)max));
				}
			}
		});
		
		// start run immediately after the dialog show
		FxTools.runInWorker(progressTask.getRunnable(), new Runnable() {
			// Closes the dialog once the worker finishes.
			public final void run() {
				close();
			}
		});
	}

	@Override
	protected boolean isPreventCloseApp() {
		// Blocks closing the application while the task runs.
		return true;
	}
	
	public void setRun(RunnableProgress progressTask) {
		this.progressTask = progressTask;
	}
}
