package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.stage.Stage;

import np.app.fixflick.FxApp;
import np.app.videoimprove.face.ash.control.AboutDialogAsh;
import np.app.videoimprove.face.ash.control.ToolbarAsh;
import np.app.videoimprove.face.ash.wrap.AshAppWrap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.dialogs.ExceptionDialog;

/**
 * The full program's About, its licence state through the licence library's stand-in, and the
 * problem report of its error dialog.
 */
public class AboutTest {

	/**
	 * Kept so the About test can check the window still shows after the toolbar buttons fire.
	 */
	private static Stage stage;

	@BeforeClass
	public static void start() throws Exception {
		stage = ViTestStart.start();
		// as the program has it once its licence check ran
		onFx(() -> {
			FxApp.getApp().initAppWrap();
			toolbar().checkLicense();
			return null;
		});
	}

	private static ToolbarAsh toolbar() {
		return (ToolbarAsh) FxApp.getApp().getToolbar();
	}

	@Test
	public void aboutShowsTheProgramAndAnUnlicensedCopyKeepsBuyThroughTheStandIn() throws Exception {
		onFx(() -> {
			// The buy button is in the scene only while the copy is unlicensed.
			assertNotNull(toolbar().fxBtnBuy.getScene());
			toolbar().fxBtnAbout.fire();
			AboutDialogAsh about = dialog(AboutDialogAsh.class);
			assertTrue(about.fxLblVersion.getText().startsWith(JavaApplication.getApp().getAppDesc().appName + " v" + JavaApplication.getApp().getAppDesc().appVersion));
			assertNotNull(about.fxImgLogo.getImage());
			assertTrue(about.fxTxtText.getText().contains("FFmpeg"));
			// no manual ships: its link goes
			assertNull(about.fxHypManual.getParent());
			about.fxHandleBtnOk();
			assertNull(dialog(AboutDialogAsh.class));
			// Buy, mail and the account button must neither throw nor close the window.
			toolbar().fxBtnBuy.fire();
			toolbar().fxBtnMail.fire();
			toolbar().fxBtnMyAsh.fire();
			// the stand-in has no menu items, and the full program adds no online help
			assertTrue(((AshAppWrap) AppFace.get().getAppWrap()).getMenuMyAshampoo().getContextMenu().getItems().isEmpty());
			assertTrue(stage.isShowing());
			return null;
		});
	}

	@Test
	public void problemReportOfTheErrorDialogGoesToTheFacesCrashHandlerWithTheLog() throws Exception {
		// The temp file only locates the program's folder, where the problem report writes its
		// log.
		File folder = FileTools.createTempFile(JavaApplication.getApp().getAppDesc().folderName, "x").getParentFile();
		// The files present before, so only logs written by this test are counted.
		List<File> before = List.of(folder.listFiles());
		onFx(() -> {
			FxDialogs.exception("export failed");
			dialog(ExceptionDialog.class).fxBtnResport.fire();
			// the crash handler takes the report and the dialog stays
			assertNotNull(dialog(ExceptionDialog.class));
			dialog(ExceptionDialog.class).fxHandleBtnOk();
			return null;
		});
		// Exactly one new .txt log must appear.
		File[] logs = folder.listFiles((dir, name) -> name.endsWith(".txt") && !before.contains(new File(dir, name)));
		assertEquals(1, logs.length);
		assertTrue(Files.readString(logs[0].toPath()).contains(JavaApplication.getApp().getAppDesc().appName));
	}
}
