package np.app.lqdlite.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import np.app.fixflick.FxApp;
import np.app.lqdlite.LiteTestStart;
import np.app.videoimprove.face.ash.control.ToolbarAsh;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.db.options.UiOptionsStore;
import org.op.tools.fx.controls.ValueRestore;
import org.op.tools.misc.JustOneLock;

/**
 * The deflicker tool's borderless window: its buttons, dragging, its bounds at the next start,
 * and the lock that refuses a second start.
 */
public class LiteWindowTest {

	private static Stage stage;

	@BeforeClass
	public static void start() throws Exception {
		// Runs once for all tests in the class, on the FX thread.
		stage = LiteTestStart.start(null);
		LiteTestStart.onFx(() -> {
			// window drag and button looks come with the licence library's set-up
			FxApp.getApp().initAppWrap();
			FxApp.getApp().getToolbar().checkLicense();
			return null;
		});
	}

	private static void press(String buttonId) throws Exception {
		LiteTestStart.onFx(() -> {
			((Button) stage.getScene().lookup(buttonId)).fire();
			return null;
		});
	}

	/**
	 * Primary button, one click, only primaryButtonDown set. The other modifiers, flags and the
	 * pick result stay off or null.
	 */
	private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, double sceneX, double sceneY, double screenX, double screenY) {
		return new MouseEvent(type, sceneX, sceneY, screenX, screenY, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null);
	}

	@Test
	public void theWindowMinimisesMaximisesDragsKeepsItsBoundsAndCloses() throws Exception {
		press("#tbbtnmin");
		assertTrue(LiteTestStart.onFx(() -> stage.isIconified()));
		LiteTestStart.onFx(() -> {
			// The window is de-iconified so the following steps act on a showing window.
			stage.setIconified(false);
			return null;
		});


		// dragging the toolbar moves the window
		double[] moved = LiteTestStart.onFx(() -> {
			ToolbarAsh toolbar = (ToolbarAsh) FxApp.getApp().getToolbar();
			double x = stage.getX(), y = stage.getY();
			// The press is at scene (600, 10), and the drag reaches screen (−77, +33) from there.
			// A window at x = 100, y = 50 should move to 23, 83.
			Event.fireEvent(toolbar.fxHBoxButtons, mouse(MouseEvent.MOUSE_PRESSED, 600, 10, x + 600, y + 10));
			Event.fireEvent(toolbar.fxHBoxButtons, mouse(MouseEvent.MOUSE_DRAGGED, 600, 10, x + 600 - 77, y + 10 + 33));
			return new double[] { x - 77, y + 33 };
		});
		// Half a pixel of tolerance covers rounding of window positions.
		assertEquals(moved[0], LiteTestStart.onFx(() -> stage.getX()), 0.5);
		assertEquals(moved[1], LiteTestStart.onFx(() -> stage.getY()), 0.5);

		// the next start puts its window where this one was
		int option = UiOptionsStore.getId("ffmainstage", "text");
		// The bounds are stored as text starting "x#y#", possibly some time after the move, so
		// they are polled. The int casts truncate, e.g. 23.7 gives "23#".
		LiteJobs.waitFor("the stored bounds", () -> String.valueOf(UiOptionsStore.getInstance().getOption(option)).startsWith((int) moved[0] + "#" + (int) moved[1] + "#"), 10);
		LiteTestStart.onFx(() -> {
			Stage next = new Stage();
			// A fresh stage bound to the same key takes the stored bounds, as the next start
			// would.
			ValueRestore.bind(next, "ffmainstage");
			assertEquals(moved[0], next.getX(), 0.5);
			assertEquals(moved[1], next.getY(), 0.5);
			assertEquals(stage.getWidth(), next.getWidth(), 0.5);
			return null;
		});

		// maximised, the button turns into the one that restores (without a window manager the
		// window keeps its size)
		press("#tbbtnmax");
		assertTrue(LiteTestStart.onFx(() -> stage.isMaximized() && stage.getScene().lookup("#tbbtnrestore") != null));

		// asked in the same turn: once its last window closes, JavaFX ends and runs nothing more
		assertFalse(LiteTestStart.onFx(() -> {
			((Button) stage.getScene().lookup("#tbbtnclose")).fire();
			return stage.isShowing();
		}));
	}

	@Test
	public void aSecondStartIsRefusedWhileTheToolRuns() throws Exception {
		String appName = FxApp.getApp().getAppDesc().appName;
		// A child JVM with the same class path and user.home looks at the same lock. Its main
		// method below answers through its exit status.
		Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + System.getProperty("user.home"), LiteWindowTest.class.getName(), appName).inheritIO().start();
		// Exit status 1 means the lock found the tool running and refused.
		assertEquals(1, second.waitFor());
	}

	/** the lock's answer to a second start, as its exit status */
	public static void main(String[] args) {
		System.exit(new JustOneLock(args[0]).isAppActive() ? 1 : 0);
	}
}
