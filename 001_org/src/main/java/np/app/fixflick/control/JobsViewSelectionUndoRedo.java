package np.app.fixflick.control;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;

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
