package np.app.lqdlite.control;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import np.app.fixflick.FxApp;
import np.app.fixflick.apps.lite.RootSceneLite;
import np.app.lqdlite.LiteTestStart;

import org.op.tools.fx.dialogs.PseudoModalDialog;
import org.op.tools.fx.dialogs.PseudoModalManager;

/**
 * What the tests of the lite tools' jobs share: the root pane, the open dialogs, waiting for the
 * FX thread, and a drop of files on the window.
 */
class LiteJobs {

	/**
	 * Valid only while the main stage shows a RootSceneLite whose root pane is a RootPane;
	 * otherwise the casts throw ClassCastException.
	 */
	static RootPane rootPane() {
		return (RootPane) ((RootSceneLite) FxApp.getApp().getMainStage().getScene()).getRp();
	}

	/** the dialogs in the window's overlay, the newest last; on any thread */
	static List<PseudoModalDialog> dialogs() throws Exception {
		// Calls made inside the tests' onFx blocks take this branch. The copy lets callers iterate
		// while the FX thread opens or closes dialogs.
		if (Platform.isFxApplicationThread()) return new ArrayList<>(PseudoModalManager.getInstance().dialogs);
		return LiteTestStart.onFx(() -> new ArrayList<>(PseudoModalManager.getInstance().dialogs));
	}

	/**
	 * Returns the first match, which is the oldest dialog of that type, or null when none is open.
	 */
	static <T extends PseudoModalDialog> T dialog(Class<T> type) throws Exception {
		for (PseudoModalDialog d : dialogs())
			if (type.isInstance(d)) return type.cast(d);
		return null;
	}

	/**
	 * The condition runs on the FX thread and is polled every 100 ms. With seconds = 30 the
	 * deadline is now + 30000 ms; the long multiply avoids int overflow.
	 */
	static void waitFor(String what, Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!LiteTestStart.onFx(condition)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/** drops the files on the scene as a file manager does: through the scene's drop handler */
	static void drop(Scene scene, File... files) throws Exception {
		LiteTestStart.onFx(() -> {
			// There is no real drag session, so a dragboard is built over a local clipboard.
			Dragboard dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
			// as a file manager hands them: a list the handler may sort
			dragboard.setContent(Collections.singletonMap(DataFormat.FILES, new ArrayList<>(List.of(files))));
			// The drop lands at (10, 10) in both the scene and on the screen. The gesture source
			// and target are null, as for files coming from outside the program.
			DragEvent drop = new DragEvent(scene, scene, DragEvent.DRAG_DROPPED, dragboard, 10, 10, 10, 10, TransferMode.COPY, null, null, null);
			// This throws NullPointerException if the scene has no drop handler.
			scene.getOnDragDropped().handle(drop);
			return drop.isDropCompleted();
		});
	}
}
