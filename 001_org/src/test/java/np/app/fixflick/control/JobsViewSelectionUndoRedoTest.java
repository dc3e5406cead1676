/*
 * Checks that selection changes in a multi-select ListView can be undone and redone through the
 * application's shared undo/redo stack. The changes are recorded by a JobsViewSelectionUndoRedo
 * that a listener on the selected items feeds. FxTestApp starts once for the class, and the test
 * body runs on the FX thread through onFx.
 */
package np.app.fixflick.control;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTestApp;

/**
 * Undo and redo of the job list selection, wired as JobsView and the toolbar wire it.
 */
public class JobsViewSelectionUndoRedoTest {

	@BeforeClass
	public static void start() throws Exception {
		// The JavaFX toolkit has to be running before any ListView is built.
		FxTestApp.start();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void undoAndRedoWalkBackAndForthThroughTheSelections() throws Exception {
		FxTestApp.onFx(() -> {
			ListView<String> list = new ListView<>(FXCollections.observableArrayList("a", "b", "c"));
			list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
			JobsViewSelectionUndoRedo undoRedo = new JobsViewSelectionUndoRedo(list);
			// Each change passes a new list holding the current selection, so every recorded state
			// is a snapshot rather than the live selection list.
			list.getSelectionModel().getSelectedItems().addListener((ListChangeListener<String>) c -> undoRedo
					.actionPerformed((ObservableList) FXCollections.observableArrayList(list.getSelectionModel().getSelectedItems())));

			// The three steps leave the states [a], then [b] (clearAndSelect drops a), then [b,
			// c].
			list.getSelectionModel().select("a");
			list.getSelectionModel().clearAndSelect(1);
			list.getSelectionModel().select("c");
			assertEquals(Arrays.asList("b", "c"), selected(list));

			// Stepping back from [b, c] gives [b], then [a]; the two redos walk forward again to
			// [b, c].
			JavaApplication.getApp().getUndoRedo().undo();
			assertEquals(Arrays.asList("b"), selected(list));
			JavaApplication.getApp().getUndoRedo().undo();
			assertEquals(Arrays.asList("a"), selected(list));
			JavaApplication.getApp().getUndoRedo().redo();
			assertEquals(Arrays.asList("b"), selected(list));
			JavaApplication.getApp().getUndoRedo().redo();
			assertEquals(Arrays.asList("b", "c"), selected(list));
			return null;
		});
	}

	private static List<String> selected(ListView<String> list) {
		// Sorting makes the comparison independent of the order in which items were selected.
		return list.getSelectionModel().getSelectedItems().stream().sorted().toList();
	}
}
