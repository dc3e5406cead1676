package np.app.videoimprove.face.ash;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.PopupWindow;
import javafx.stage.Window;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.control.ImportProgressDialog;

import org.op.tools.fx.dialogs.PseudoModalDialog;
import org.op.tools.fx.dialogs.PseudoModalManager;

/**
 * Helpers of the full program's job tests: the main scene, waiting, imports as the user makes them,
 * the open popovers and dialogs, and test photos.
 */
public class ViJobs {

	public static RootScene scene() {
		return (RootScene) FxApp.getApp().getMainStage().getScene();
	}

	/** polls the condition on the FX thread until it holds, for at most 60 s */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Each poll waits on the FX thread, so one slow check can take up to the 120 s of onFx on
		// top of this limit.
		long end = System.currentTimeMillis() + 60_000;
		while (!ViTestStart.onFx(condition)) {
			// fail throws, which ends the loop.
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/** drops the files on the window as a file manager does, and waits for the import dialog to close */
	public static void drop(File... files) throws Exception {
		ViTestStart.onFx(() -> {
			// DragboardHelper is JavaFX internal API; it makes a dragboard without a real drag
			// gesture.
			Dragboard dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
			ClipboardContent content = new ClipboardContent();
			content.putFiles(new ArrayList<>(Arrays.asList(files)));
			dragboard.setContent(content);
			// The scene's handler is called directly instead of dispatching the event, so only it
			// sees the drop.
			scene().getOnDragDropped().handle(new DragEvent(DragEvent.DRAG_DROPPED, dragboard, 10, 10, 10, 10, TransferMode.COPY, null, null, null));
			return null;
		});
		// the drop handler starts the import on a later pulse
		ViTestStart.onFx(() -> null);
		// Without the empty round above, this could find no dialog yet and return before the
		// import began.
		waitFor("the import", () -> dialog(ImportProgressDialog.class) == null);
	}

	/** opens the files as the toolbar's Open does once they are chosen, and waits for the import dialog to close */
	public static void open(File... files) throws Exception {
		ViTestStart.onFx(() -> {
			// Copied into an ArrayList because Arrays.asList is fixed size.
			scene().createJobs(new ArrayList<>(Arrays.asList(files)));
			return null;
		});
		waitFor("the import", () -> dialog(ImportProgressDialog.class) == null);
	}

	/** the shown dialog of that class, or null */
	@SuppressWarnings("unchecked")
	public static <T extends PseudoModalDialog> T dialog(Class<T> type) {
		for (PseudoModalDialog dialog : PseudoModalManager.getInstance().dialogs)
			if (type.isInstance(dialog)) return (T) dialog;
		return null;
	}

	/** presses the button on the FX thread */
	public static void fire(ButtonBase button) throws Exception {
		ViTestStart.onFx(() -> {
			button.fire();
			return null;
		});
	}

	/** a node of an open popover, by its fx:id */
	public static Node popNode(String fxId) {
		for (Window window : Window.getWindows()) {
			// Only showing popups are searched, and the first window holding the id wins.
			Node node = window instanceof PopupWindow && window.isShowing() ? window.getScene().getRoot().lookup("#" + fxId) : null;
			if (node != null) return node;
		}
		return null;
	}

	/** a still photo made by ffmpeg's test picture */
	public static File makePhoto(String name, String size) throws Exception {
		File photo = new File(Files.createTempDirectory("viphoto").toFile(), name);
		// -y overwrites, and -frames:v 1 writes a single still.
		Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size, "-frames:v", "1",
				photo.getAbsolutePath()).inheritIO().start();
		if (process.waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + photo);
		return photo;
	}
}
