/*
 * Tests the lite deflicker tool: the class setup starts the program in its deflicker mode, drops
 * one generated clip and waits for the editor's job. The one test checks the filter panel order,
 * that the output row sits in the editor's bottom box, and the order of the bottom row's buttons,
 * then exports to a named file and probes its size and length.
 */
package np.app.lqdlite.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javafx.scene.Node;
import javafx.stage.Stage;

import np.app.fixflick.control.ExportFinishedDialog;
import np.app.fixflick.control.FiltersPanel;
import np.app.lqdlite.LiteTestStart;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lite deflicker tool (RootPaneVert with EffectDeflickerLite): RootPane's editor with the
 * output row under the player and the preview buttons after the export button.
 */
public class RootPaneVertTest {

	@BeforeClass
	public static void start() throws Exception {
		// Only the setup needs the stage, so it is a local.
		Stage stage = LiteTestStart.start("deflicker-lite");
		LiteJobs.drop(stage.getScene(), LiteTestStart.makeVideo("clip.mp4", "160x120", 1, true));
		LiteJobs.waitFor("the editor", () -> LiteJobs.rootPane().job != null, 30);
	}

	@Test
	public void theOutputRowSitsUnderThePlayerAndTheExportWritesTheClip() throws Exception {
		File out = new File(Files.createTempDirectory("vert").toFile(), "deflickered.mp4");
		LiteTestStart.onFx(() -> {
			RootPane pane = LiteJobs.rootPane();
			assertTrue(pane instanceof RootPaneVert);
			FiltersPanel filters = pane.editor.getFiltersPanel();
			// The flicker pane comes first and the colour pane second, with nothing after them.
			assertEquals(Arrays.<Node>asList(filters.fpFlicker.fxTpRoot, filters.fpColor.fxTpRoot), filters.fxVboxFilters.getChildren());
			assertSame(pane.editor.fxVbBottom, pane.fxHboxOutputSettings.getParent());
			// Export comes first and the two prerender buttons last; the second child is taken
			// from the row itself, so only its place is checked.
			assertEquals(Arrays.<Node>asList(pane.fxBtnExport, pane.fxHboxBottom.getChildren().get(1), filters.opVideoPreview.fxBtnPrerender3, filters.opVideoPreview.fxBtnPrerender10),
					pane.fxHboxBottom.getChildren());
			return null;
		});
		LitePanes.export(out, null);
		LiteJobs.waitFor("the finished link", () -> LiteJobs.dialog(ExportFinishedDialog.class) != null, 60);
		// The probe runs once the finished dialog shows, as the file is complete by then.
		assertTrue(LitePanes.probe(out).contains("h264,160,120;"));
		assertEquals(1, LitePanes.duration(out), 0.1);
	}
}
