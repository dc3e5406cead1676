/*
 * Pseudo-modal dialog that passes the runnable from setRun to FxTools.runInWorker and closes
 * itself from the second runnable.
 */
package np.app.fixflick.control;

import org.op.tools.fx.FxTools;
import org.op.tools.fx.dialogs.PseudoModalDialog;

/**
 *
 * Simple progress popup
 *
 */
public class SimpleProgress extends PseudoModalDialog {

	private Runnable runnable = null;

	@Override
	protected void init() {
		FxTools.runInWorker(this.runnable, new Runnable() {

			@Override
			public void run() {
				close();
			}
		});
	}

	@Override
	protected boolean isPreventCloseApp() {
		return true;
	}

	/**
	 * Must be set before init, which reads the field as it is.
	 */
	public void setRun(final Runnable runnable) {
		this.runnable = runnable;
	}
}
