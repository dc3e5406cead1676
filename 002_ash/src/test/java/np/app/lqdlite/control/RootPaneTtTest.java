/*
 * Tests the tilt-shift tool: the class setup starts the program in its tilt-shift mode, drops one
 * generated clip and waits for the editor's job. The one test checks the filter panel order and
 * that the prerender button and output settings sit in the tool's own layout. It then drags the
 * band's middle button with mouse events handed to the scene and reads the band's position from
 * the job. Last it exports to a named file and probes its video size and duration.
 */
package np.app.lqdlite.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import com.sun.javafx.scene.SceneHelper;

import np.app.fixflick.control.ExportFinishedDialog;
import np.app.fixflick.control.FiltersPanel;
import np.app.lqdlite.LiteTestStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.video.job.jobparts.JobPartTiltShift;

/**
 * The tilt-shift tool (RootPaneTt with EffectTiltShift): RootPane's editor in its own layout, the
 * band moved by dragging its middle button, and the export.
 */
public class RootPaneTtTest {

	/**
	 * Its scene receives the synthetic mouse events.
	 */
	private static Stage stage;

	@BeforeClass
	public static void start() throws Exception {
		stage = LiteTestStart.start("tiltshift");
		LiteJobs.drop(stage.getScene(), LiteTestStart.makeVideo("clip.mp4", "160x120", 1, true));
		LiteJobs.waitFor("the editor", () -> LiteJobs.rootPane().job != null, 30);
	}

	/** a mouse event at scene point p moved by dx, dy, handed to the scene as the window hands it */
	private static void mouse(javafx.event.EventType<MouseEvent> type, Point2D p, double dx, double dy) {
		// Scene and screen coordinates are the same point; the primary button counts as held for
		// every event but the release, as a real drag reports it.
		SceneHelper.processMouseEvent(stage.getScene(), new MouseEvent(type, p.getX() + dx, p.getY() + dy, p.getX() + dx, p.getY() + dy, MouseButton.PRIMARY, 1,
				false, false, false, false, type != MouseEvent.MOUSE_RELEASED, false, false, false, false, false, null));
	}

	@Test
	public void draggingTheBandsMiddleMovesItAndTheExportWritesTheClip() throws Exception {
		File out = new File(Files.createTempDirectory("tiltshift").toFile(), "tilted.mp4");
		LiteTestStart.onFx(() -> {
			RootPane pane = LiteJobs.rootPane();
			assertTrue(pane instanceof RootPaneTt);
			FiltersPanel filters = pane.editor.getFiltersPanel();
			assertEquals(Arrays.<Node>asList(filters.fpTiltShift.fxTpRoot, filters.fpColor.fxTpRoot, filters.fpRotate.fxTpRoot), filters.fxVboxFilters.getChildren());
			assertTrue(filters.fpTiltShift.fxTpRoot.isExpanded());
			// The three-second prerender button is moved out of the preview into the first place
			// of the bottom row.
			assertSame(filters.opVideoPreview.fxBtnPrerender3, pane.fxHboxBottom.getChildren().get(0));
			// The output settings row sits inside the editor box.
			assertSame(pane.fxVboxEditor, pane.fxHboxOutputSettings.getParent());
			return null;
		});
		// The band image appears only once the preview is drawn, so the button has a place to be
		// pressed on.
		LiteJobs.waitFor("the band over the picture", () -> LiteJobs.rootPane().editor.getFiltersPanel().fpTiltShift.fxTiltShiftImg.getImage() != null, 10);
		LiteTestStart.onFx(() -> {
			Node button = LiteJobs.rootPane().editor.getFiltersPanel().fpTiltShift.fxBtnTsCenter;
			// The button's middle in scene coordinates, where the press starts.
			Point2D middle = button.localToScene(button.getBoundsInLocal().getCenterX(), button.getBoundsInLocal().getCenterY());
			mouse(MouseEvent.MOUSE_PRESSED, middle, 0, 0);
			// The drag takes two steps to 20 pixels right and 30 down, and the release comes at
			// the last point.
			mouse(MouseEvent.MOUSE_DRAGGED, middle, 10, 15);
			mouse(MouseEvent.MOUSE_DRAGGED, middle, 20, 30);
			mouse(MouseEvent.MOUSE_RELEASED, middle, 20, 30);
			JobPartTiltShift band = LiteJobs.rootPane().job.getJobParts().getTiltShift();
			// to the right and down, from the middle
			assertTrue(band.getX() > 0.52);
			assertTrue(band.getY() > 0.52);
			return null;
		});

		// Exports to the named file; no folder is given.
		LitePanes.export(out, null);
		LiteJobs.waitFor("the finished link", () -> LiteJobs.dialog(ExportFinishedDialog.class) != null, 60);
		LiteTestStart.onFx(() -> {
			LiteJobs.dialog(ExportFinishedDialog.class).fxHandleBtnOk();
			return null;
		});
		// The export keeps the 160x120 size, and the length stays within 0.1 of 1.
		assertTrue(LitePanes.probe(out).contains("h264,160,120;"));
		assertEquals(1, LitePanes.duration(out), 0.1);
	}
}
