/*
 * Sets the bar to the fraction of files processed; JobCreator passes the count done so far, so 3
 * of 4 gives 0.75.
 */
package np.app.fixflick.control;

import java.util.List;

final class ImportProgressUpdate implements Runnable {
	private int index;
	private List list;
	private ImportProgressDialog dialog;

	ImportProgressUpdate(ImportProgressDialog d, int i, List l) {
		dialog = d;
		index = i;
		list = l;
	}

	public final void run() {
		double prog = (double) index / (double) list.size();
		dialog.fxProgressBar.setProgress(prog);
	}
}
