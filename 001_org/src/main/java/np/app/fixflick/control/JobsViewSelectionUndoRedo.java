package np.app.fixflick.control;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.controls.undo.UndoRedoListSelection;
import org.op.video.job.Job;

/**Tracks list selections for undo / redo. 
 */
public class JobsViewSelectionUndoRedo {
	final ListView fxListJobs;
	// item snapshot that helps identify if the selection changed
	ObservableList selectionSnapshot = FXCollections.observableArrayList();
	boolean busy = false;
	public JobsViewSelectionUndoRedo(ListView fxListJobs) {
		this.fxListJobs = fxListJobs;
	}

	/**
	 * Pushes an undo step when the selection differs from the last one. A selection restored by
	 * an undo or redo step (the list's user data is then set) only becomes the new snapshot.
	 */
	public void actionPerformed(ObservableList<Job> selection) {
		if (busy) return;
		ObservableList newSnapshot = FXCollections.observableArrayList(selection);
		if (fxListJobs.getUserData() == null && selectionsDiffer(selectionSnapshot, newSnapshot)) {
			JavaApplication.getApp().getUndoRedo().push(new UndoRedoListSelection(fxListJobs, selectionSnapshot, newSnapshot));
		}
		selectionSnapshot = newSnapshot;
	}

	/**
	 * Treats selections as sets: equal size and every item of the first found in the second.
	 * Duplicates can hide a difference, for example [a,a,b] against [a,b,b].
	 */
	static boolean selectionsDiffer(ObservableList first,ObservableList second) {
		if (first.size()!=second.size()) return true;
		for (Object item : first) {
			if (!second.contains(item)) return true;
		}
		return false;
	}
}
