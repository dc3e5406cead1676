package np.app.videoimprove.face.ash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.control.ViewTabs;
import np.app.lqdlite.LqdLiteAppLaunch;
import np.app.videoimprove.face.ash.borderless.RootSceneBorderless;
import np.app.videoimprove.face.ash.control.ToolbarAsh;

import org.junit.Test;

/**
 * The full program (face AppViFaceash, named by the build) started as LqdLiteAppLaunch.start starts
 * it, in a temporary user home, behind the licence check: only the launcher's initAppWrap is left
 * out.
 */
public class AppViFaceashStartTest {

	/** the launcher without the licence check that ends an unlicensed copy */
	public static class LaunchBehindLicenceCheck extends LqdLiteAppLaunch {
		@Override
		public void initAppWrap(FxApp app) {
		}
	}

	@Test
	public void startShowsToolbarTabsAndExportPaneWithBuy() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("vihome").toString());
		Platform.startup(() -> { });
		CompletableFuture<Void> checked = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				Stage stage = new Stage();
				new LaunchBehindLicenceCheck().start(stage);
				assertTrue(stage.isShowing());
				Scene scene = stage.getScene();
				assertTrue(scene instanceof RootSceneBorderless);

				ToolbarAsh toolbar = (ToolbarAsh) FxApp.getApp().getToolbar();
				assertSame(scene, toolbar.fxBtnOpen.getScene());

				ViewTabs tabs = ((RootScene) scene).getViewTabs();
				assertEquals(Arrays.asList(tabs.fxTabBasic, tabs.fxTabAdvanced), tabs.fxTabPane.getTabs());
				assertSame(scene, tabs.fxTabPane.getScene());
				assertNotNull(tabs.getAdvancedView());

				assertSame(scene, ((RootScene) scene).getExportPane().fxBtnStart.getScene());

				toolbar.checkLicense();
				assertSame(scene, toolbar.fxBtnBuy.getScene());
				checked.complete(null);
			} catch (Throwable t) {
				checked.completeExceptionally(t);
			}
		});
		checked.get(60, TimeUnit.SECONDS);
	}
}
