/*
 * Starts the free HTML5 tool, drops a one-second clip on its scene, and waits for the editor
 * before the class's only test runs. That test checks that this tool shows the HTML5 page options,
 * leaves the filters list empty and hides the cut-section controls.
 */
package np.app.lqdlite.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javafx.stage.Stage;

import np.app.fixflick.control.VideoEditor;
import np.app.lqdlite.LiteTestStart;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The free HTML5 tool (RootPaneHtml5 with EffectHtml5Free): the page options without filters or
 * cut sections.
 */
public class RootPaneHtml5FreeTest {

	@BeforeClass
	public static void start() throws Exception {
		Stage stage = LiteTestStart.start("html5-free");
		LiteJobs.drop(stage.getScene(), LiteTestStart.makeVideo("clip.mp4", "160x120", 1, false));
		LiteJobs.waitFor("the editor", () -> LiteJobs.rootPane().job != null, 30);
	}

	@Test
	public void aVideoGetsThePageOptionsButNoFiltersOrSections() throws Exception {
		LiteTestStart.onFx(() -> {
			RootPaneHtml5 pane = (RootPaneHtml5) LiteJobs.rootPane();
			VideoEditor editor = (VideoEditor) pane.editor;
			assertTrue(editor.getFiltersPanel().fxVboxFilters.getChildren().isEmpty());
			// Having no parent means the add-section row was removed from the editor, not merely
			// hidden.
			assertNull(editor.fxHboxAddSect.getParent());
			assertFalse(editor.fxRbSectMerged.isVisible());
			assertTrue(pane.fxHbH5Opts.getChildren().contains(pane.html5Pane.fxVbCodecOpts));
			// The width field sits in the HTML5 pane's format row rather than in the filters
			// panel.
			assertTrue(pane.html5Pane.fxHbFormat.getChildren().contains(editor.getFiltersPanel().opOutput.fxTxtWidth));
			return null;
		});
	}
}
