/*
 * Drives the toolbar of the lite deflicker tool on the FX thread: the settings dialog with its
 * language list, the about dialog, and the buy, mail and account buttons with their menu. One
 * stage is started for the whole class. Each test opens a pseudo-modal dialog from a toolbar
 * button, finds it through LiteJobs.dialog, and closes it again, so the next test starts with an
 * empty overlay. The chosen language is stored in AppOptionsStore option 55, which the second test
 * sets directly before opening the settings.
 */
package np.app.lqdlite.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import np.app.fixflick.FxApp;
import np.app.lqdlite.LiteTestStart;
import np.app.videoimprove.face.ash.control.AboutDialogAsh;
import np.app.videoimprove.face.ash.control.ListCellLangFlag;
import np.app.videoimprove.face.ash.control.SettingsAsh;
import np.app.videoimprove.face.ash.control.ToolbarAsh;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.app.AppFace;
import org.op.tools.app.AppLanguage;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.dialogs.AlertDialog;

/**
 * The deflicker tool's toolbar: settings with the language, about, and the buttons that go
 * through the licence library's stand-in.
 */
public class LiteSettingsAboutTest {

	private static Stage stage;

	@BeforeClass
	public static void start() throws Exception {
		stage = LiteTestStart.start(null);
	}

	private static ToolbarAsh toolbar() {
		return (ToolbarAsh) FxApp.getApp().getToolbar();
	}

	/** opens the settings from the toolbar */
	private static SettingsAsh settings() throws Exception {
		// Firing happens on the FX thread; the lookup that follows goes through LiteJobs.dialogs,
		// which switches to that thread by itself.
		LiteTestStart.onFx(() -> {
			toolbar().fxBtnSettings.fire();
			return null;
		});
		return LiteJobs.dialog(SettingsAsh.class);
	}

	@Test
	public void settingsStoreTheChosenLanguageAndAskForARestart() throws Exception {
		SettingsAsh settings = settings();
		LiteTestStart.onFx(() -> {
			// With no usable language stored, the list selects the automatic entry, which is
			// labelled with the "auto" text.
			assertEquals(JavaApplication.getLabel("auto"), settings.fxLstLangImg.getSelectionModel().getSelectedItem().dispName);
			// each language is shown with its flag
			settings.fxLstLangImg.applyCss();
			settings.fxLstLangImg.layout();
			ListCellLangFlag cell = (ListCellLangFlag) settings.fxLstLangImg.lookup(".list-cell");
			assertTrue(((HBox) cell.getGraphic()).getChildren().get(0) instanceof ImageView);

			AppLanguage german = AppFace.get().getKnownLanguages().getByLoc("de");
			settings.fxLstLangImg.getSelectionModel().select(german);
			// Selecting an item stores its locale at once; no OK button is involved.
			assertEquals("de", AppOptionsStore.getInstance().getOption(55));
			// The change also opens an alert with the "langmsg" text. The alert is confirmed
			// before the settings close, so neither dialog is left in the overlay.
			AlertDialog restart = LiteJobs.dialog(AlertDialog.class);
			assertEquals(JavaApplication.getLabel("langmsg"), restart.fxLblMessage.getText());
			restart.fxBtnOk.fire();
			settings.fxHandleBtnClose();
			return null;
		});
		assertNull(LiteJobs.dialog(SettingsAsh.class));
	}

	@Test
	public void settingsShowTheStoredLanguageOrElseAutomatic() throws Exception {
		// "fr" is a known locale and is shown as French; "xx" is not, so the list falls back to
		// the automatic entry.
		for (String stored : new String[] { "fr", "xx" }) {
			AppOptionsStore.getInstance().setOption(55, stored);
			SettingsAsh settings = settings();
			LiteTestStart.onFx(() -> {
				AppLanguage shown = settings.fxLstLangImg.getSelectionModel().getSelectedItem();
				assertEquals(stored.equals("fr") ? "fr" : "", shown.locale);
				settings.fxHandleBtnClose();
				return null;
			});
		}
	}

	@Test
	public void aboutShowsVersionHeaderImageAndTheThirdPartyText() throws Exception {
		LiteTestStart.onFx(() -> {
			toolbar().fxBtnAbout.fire();
			AboutDialogAsh about = LiteJobs.dialog(AboutDialogAsh.class);
			// Only the first 31 characters, the name and version, are compared, so anything that
			// follows in the label does not matter.
			assertEquals("Ashampoo Video Deflicker v1.0.0", about.fxLblVersion.getText().substring(0, 31));
			assertEquals(AppFace.get().getHeaderImage().getUrl(), about.fxImgLogo.getImage().getUrl());
			assertTrue(about.fxTxtText.getText().contains("OpenCV"));
			assertTrue(about.fxTxtText.getText().contains("FFmpeg"));
			about.fxHandleBtnOk();
			return null;
		});
		assertNull(LiteJobs.dialog(AboutDialogAsh.class));
	}

	@Test
	public void buyMyMenuFeedbackAndOnlineHelpFailGracefullyThroughTheStandIn() throws Exception {
		LiteTestStart.onFx(() -> {
			// as the program has it once its licence check ran
			FxApp.getApp().initAppWrap();
			// The three buttons fire in turn; one of them leaves a context menu showing, which is
			// found by scanning all open windows.
			toolbar().fxBtnBuy.fire();
			toolbar().fxBtnMail.fire();
			toolbar().fxBtnMyAsh.fire();
			ContextMenu menu = null;
			for (Window w : Window.getWindows())
				if (w instanceof ContextMenu && w.isShowing()) menu = (ContextMenu) w;
			assertNotNull(menu);
			// the stand-in has no items of its own: the lite face adds the online help
			assertEquals(1, menu.getItems().size());
			MenuItem help = menu.getItems().get(0);
			assertEquals(JavaApplication.getLabel("onlinehelp"), help.getText());
			// Firing the help item and hiding the menu must leave the main stage showing: a call
			// that cannot complete must not close the tool.
			help.fire();
			menu.hide();
			assertTrue(stage.isShowing());
			return null;
		});
	}
}
