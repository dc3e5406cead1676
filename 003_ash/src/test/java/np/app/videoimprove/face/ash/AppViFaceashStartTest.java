/*
 * Starts the whole program through ViTestStart and checks, on the FX thread, that the stage shows
 * a borderless root scene. The toolbar, the two view tabs, the export pane and, after a licence
 * check, the Buy button must all sit in that same scene.
 */
package np.app.videoimprove.face.ash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javafx.scene.Scene;
import javafx.stage.Stage;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.control.ViewTabs;
import np.app.videoimprove.face.ash.borderless.RootSceneBorderless;
import np.app.videoimprove.face.ash.control.ToolbarAsh;

import org.junit.Test;

/**
 * The full program (face AppViFaceash, named by the build) started behind the licence check.
 */
public class AppViFaceashStartTest {

	@Test
	public void startShowsToolbarTabsAndExportPaneWithBuy() throws Exception {
		Stage stage = ViTestStart.start();
		ViTestStart.onFx(() -> {
			assertTrue(stage.isShowing());
			Scene scene = stage.getScene();
			assertTrue(scene instanceof RootSceneBorderless);

			ToolbarAsh toolbar = (ToolbarAsh) FxApp.getApp().getToolbar();
			assertSame(scene, toolbar.fxBtnOpen.getScene());

			ViewTabs tabs = ((RootScene) scene).getViewTabs();
			// The tab pane must hold exactly the Basic and the Advanced tab, in that order, since
			// list equality compares order as well as content.
			assertEquals(Arrays.asList(tabs.fxTabBasic, tabs.fxTabAdvanced), tabs.fxTabPane.getTabs());
			assertSame(scene, tabs.fxTabPane.getScene());
			assertNotNull(tabs.getAdvancedView());

			assertSame(scene, ((RootScene) scene).getExportPane().fxBtnStart.getScene());

			// The Buy button is only expected in the scene once checkLicense has run, so the call
			// comes before its assertion.
			toolbar.checkLicense();
			assertSame(scene, toolbar.fxBtnBuy.getScene());
			return null;
		});
	}
}
