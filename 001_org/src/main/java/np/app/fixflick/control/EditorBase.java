/*
 * Base for editors that debounce preview refreshes. Each change request calls the subclass's quick
 * preview at once and marks a full update as pending. startDelayedUpdateThread runs one worker
 * that checks every 125 ms and runs the full update once 250 ms have passed since the last
 * request. stop and resume pause and restart these checks, and the worker loop ends once disposed
 * is set.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.layout.VBox;

import np.app.fixflick.control.filterpanels.CanvasController;

import org.op.tools.threading.NpThreadPool;
import org.op.tools.threading.ThreadTools;

abstract public class EditorBase extends Parent implements IEditor {

	/**
	 * Flags and the timestamp are shared between the caller's thread and the worker loop.
	 */
	private boolean updatePending = false;
	private long lastUpdateTime = 0;
	protected boolean disposed = false;
	private boolean stopped = false;
	@FXML
	public VBox fxVbBottom;        
	
	protected abstract void quickUpdatePreview();
        
	@Override
	public void resume() {
		this.stopped = false;
	}
	
	protected boolean isInitJob = false;

	public void startDelayedUpdateThread() {
		
		// The executor is keyed by the class name and has one thread.
		NpThreadPool.getInstance().getExecutor(this.getClass().getName(), 1, true).execute(new Runnable() {
			@Override
			public void run() {
				while(!disposed) {
					if(!stopped) {
						if(updatePending) {
							long delta = System.currentTimeMillis() - lastUpdateTime;                
							// Example: requests at 0 and 200 ms move the earliest update to 450
							// ms, and it runs on the first 125 ms check at or after that.
							if(delta >= 250) {  //ms
								updatePending = false;
								updateFilterCacheAndShowCurrentFrame();
							}
						}
					}
					ThreadTools.sleep(125);
				}
			}
		});
		
	}       

	@Override
	public void stop() {
		stopped = true;
	}
	
	@Override
	public void updateFilterCacheAndShowCurrentFrameDelayed() {
		// Requests are ignored while a job is being set up.
		if(isInitJob) return;
		
		quickUpdatePreview();
		
		updatePending = true;
		lastUpdateTime = System.currentTimeMillis();
	}

	@Override
	public CanvasController getCanvasController() {
		// Defaults to no canvas controller; subclasses can override this.
		return null;
	}

}
