/*
 * Shows dialogs through FxDialogs in the overlay of the shared FxTestApp and drives them by firing
 * buttons found by their CSS ids. Every step that touches nodes runs on the FX thread through
 * onFx. shownDialog reads the overlay's dialog container, which must be empty again once each
 * answer is given.
 */
package org.op.tools.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.WindowEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.fx.dialogs.AlertDialog;

/**
 * Dialogs shown through FxDialogs in the main window's overlay, on the FX thread.
 */
public class FxDialogsTest {

	/**
	 * One shared application for all tests; startApp sets it once before the first test.
	 */
	private static FxTestApp app;

	@BeforeClass
	public static void startApp() throws Exception {
		app = FxTestApp.start();
	}

	/**
	 * Fails unless exactly one dialog is showing, so a dialog left open by an earlier step also
	 * makes this fail.
	 */
	private static Parent shownDialog() {
		assertEquals(1, app.getDialogs().size());
		return (Parent) app.getDialogs().get(0);
	}

	/**
	 * fire must run on the FX thread, and the lookup needs the leading # to search by id.
	 */
	private static void press(String buttonId) throws Exception {
		FxTestApp.onFx(() -> {
			((Button) shownDialog().lookup("#" + buttonId)).fire();
			return null;
		});
	}

	@Test
	public void infoShowsMessageWithOkOnlyAndOkCloses() throws Exception {
		FxTestApp.onFx(() -> {
			FxDialogs.info("Info", "Done.");
			Parent dialog = shownDialog();
			assertEquals("Done.", ((Label) dialog.lookup("#fxLblMessage")).getText());
			// info offers only an OK button, so neither cancel nor yes is present.
			assertNull(dialog.lookup("#fxBtnCancel"));
			assertNull(dialog.lookup("#fxBtnYes"));
			return null;
		});
		press("fxBtnOk");
		assertTrue(app.getDialogs().isEmpty());
	}

	@Test
	public void yesNoAnswerReachesHandler() throws Exception {
		AtomicInteger answer = new AtomicInteger(-1);
		FxTestApp.onFx(() -> {
			FxDialogs.yesNo("Question", "Go on?", answer::set);
			return null;
		});
		// For yesNo the yes answer is the fxBtnOk button, which passes RESPONSE_OK to the handler,
		// and fxBtnCancel passes RESPONSE_CANCEL.
		press("fxBtnOk");
		assertEquals(AlertDialog.RESPONSE_OK, answer.get());

		FxTestApp.onFx(() -> {
			FxDialogs.yesNo("Question", "Go on?", answer::set);
			return null;
		});
		press("fxBtnCancel");
		assertEquals(AlertDialog.RESPONSE_CANCEL, answer.get());
		assertTrue(app.getDialogs().isEmpty());
	}

	/** with close prevented, the window closes only once the question is answered with OK */
	@Test
	public void preventedCloseWaitsForTheAnswer() throws Exception {
		// With close prevented, a close request shows a question, and the stage stays up until the
		// question is answered.
		requestClose();
		assertTrue(app.getMainStage().isShowing());
		press("fxBtnCancel");
		assertTrue(app.getMainStage().isShowing());

		requestClose();
		press("fxBtnOk");
		assertFalse(app.getMainStage().isShowing());
		// The main stage is shown again so that later tests in this shared app still have a
		// visible window.
		FxTestApp.onFx(() -> {
			app.getMainStage().show();
			return null;
		});
	}

	private static void requestClose() throws Exception {
		FxTestApp.onFx(() -> {
			app.setPreventClose(true);
			// Firing WINDOW_CLOSE_REQUEST on the stage reaches the handler that
			// installCloseEventHandler put there, just as a close from the window system would.
			Event.fireEvent(app.getMainStage(), new WindowEvent(app.getMainStage(), WindowEvent.WINDOW_CLOSE_REQUEST));
			return null;
		});
	}
}
