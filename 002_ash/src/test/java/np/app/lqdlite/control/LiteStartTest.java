/*
 * Starts the default lite tool once for the class and checks the window, toolbar and root pane. It
 * then opens a video and checks the editor's filter panels and output settings, and finally the
 * answers of the licence check. Each test runs all its checks in a single FX-thread call, so the
 * scene cannot change between assertions.
 */
package np.app.lqdlite.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import np.app.fixflick.FxApp;
import np.app.fixflick.control.FiltersPanel;
import np.app.fixflick.control.VideoEditor;
import np.app.lqdlite.LiteTestStart;
import np.app.lqdlite.face.ash.borderless.RootSceneBorderlessLite;
import np.app.videoimprove.face.ash.control.ToolbarAsh;
import np.app.videoimprove.face.ash.wrap.AshAppWrap;
import np.app.videoimprove.face.ash.wrap.AshLicenseCheck;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.app.AppFace;

/**
 * The lite tool that 002_ash's resources hold (deflicker: RootPane with EffectDeflicker), started
 * behind the licence check.
 */
public class LiteStartTest {

	private static Stage stage;

	@BeforeClass
	public static void start() throws Exception {
		stage = LiteTestStart.start(null);
	}

	@Test
	public void startShowsToolbarAndRootPaneAndADroppedVideoGetsTheEffectsPanels() throws Exception {
		File video = LiteTestStart.makeVideo("clip.mp4", "160x120", 2, false);

		LiteTestStart.onFx(() -> {
			Scene scene = stage.getScene();
			assertTrue(stage.isShowing());
			// The borderless scene goes with an undecorated stage.
			assertSame(StageStyle.UNDECORATED, stage.getStyle());
			assertTrue(scene instanceof RootSceneBorderlessLite);

			ToolbarAsh toolbar = (ToolbarAsh) FxApp.getApp().getToolbar();
			assertSame(scene, toolbar.fxBtnOpen.getScene());
			// The copy button has no parent, so this tool's toolbar does not contain it.
			assertNull(toolbar.fxBtnCopy.getParent());

			RootPane rootPane = (RootPane) ((RootSceneBorderlessLite) scene).getRp();
			assertSame(scene, rootPane.fxVboxDragHere.getScene());
			assertTrue(rootPane.fxVboxDragHere.isVisible());

			((RootSceneBorderlessLite) scene).createJobs(Arrays.asList(video));
			// the panels reach the scene through the skin of their scroll pane
			scene.getRoot().applyCss();

			// Opening a video replaces the drag-here box with the editor.
			assertTrue(rootPane.fxVboxEditor.isVisible());
			FiltersPanel filters = ((VideoEditor) rootPane.editor).getFiltersPanel();
			// There must be exactly three filter panels, in this order: flicker, colour, rotate.
			assertEquals(Arrays.<Node>asList(filters.fpFlicker.fxTpRoot, filters.fpColor.fxTpRoot, filters.fpRotate.fxTpRoot), filters.fxVboxFilters.getChildren());
			assertSame(scene, filters.fpFlicker.fxTpRoot.getScene());
			// In the deflicker tool, the flicker panel starts expanded and its job part starts
			// enabled.
			assertTrue(filters.fpFlicker.fxTpRoot.isExpanded());
			assertTrue(rootPane.job.getJobParts().getFlicker().isEnabled());
			// The output width field sits in the root pane's output box, not inside the filters
			// panel.
			assertSame(rootPane.fxHboxOutputSettings, filters.opOutput.fxTxtWidth.getParent());
			return null;
		});
	}

	@Test
	public void theLicenceCheckRefusesThroughTheStandIn() throws Exception {
		LiteTestStart.onFx(() -> {
			FxApp.getApp().initAppWrap();
			// The licence check and the wrap's check must both return 1; the toolbar responds to
			// checkLicense by showing the buy button in the scene.
			assertEquals(1, new AshLicenseCheck().getLicenseLevel(null));

			ToolbarAsh toolbar = (ToolbarAsh) FxApp.getApp().getToolbar();
			toolbar.checkLicense();
			assertSame(stage.getScene(), toolbar.fxBtnBuy.getScene());
			assertTrue(toolbar.fxBtnBuy.isVisible());

			assertEquals(1, ((AshAppWrap) AppFace.get().getAppWrap()).check());
			return null;
		});
	}
}
