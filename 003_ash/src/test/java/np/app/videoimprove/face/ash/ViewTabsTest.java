package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import np.app.fixflick.control.JobsViewAdvanced;
import np.app.fixflick.control.JobsViewBasic;
import np.app.fixflick.control.ViewTabs;

import org.junit.Test;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.MiscDataStore;

/**
 * The Basic and Advanced tabs of the full program's job list.
 */
public class ViewTabsTest {

	@Test
	public void tabSwitchIsUndoneAndTheListIsSavedWithTheOverlayShownWhenEmpty() throws Exception {
		ViTestStart.start();
		File video = ViTestStart.makeVideo("clip.mp4", "320x240", 1, false);
		ViewTabs tabs = onFx(() -> scene().getViewTabs());
		// The overlay shows while the job list is empty.
		assertTrue(onFx(() -> tabs.fxPaneOverlay.isVisible()));

		ViJobs.open(video);
		onFx(() -> {
			assertFalse(tabs.fxPaneOverlay.isVisible());
			// Misc data 12300 holds the paths of the listed inputs, saved as soon as the list
			// changes.
			assertArrayEquals(new String[] { video.getPath() }, MiscDataStore.getInstance().getOptionAsArray(12300));
			tabs.fxTabPane.getSelectionModel().select(tabs.fxTabAdvanced);
			return null;
		});
		waitFor("the advanced view", () -> scene().getActiveJobsview() instanceof JobsViewAdvanced && tabs.getAdvancedView().isShowing());

		onFx(() -> {
			// The tab switch is an undo step: undo returns to Basic, redo to Advanced.
			JavaApplication.getApp().getUndoRedo().undo();
			return null;
		});
		waitFor("the basic view", () -> scene().getActiveJobsview() instanceof JobsViewBasic && !tabs.getAdvancedView().isShowing());
		onFx(() -> {
			JavaApplication.getApp().getUndoRedo().redo();
			return null;
		});
		waitFor("the advanced view again", () -> tabs.fxTabAdvanced.isSelected() && tabs.getAdvancedView().isShowing());

		onFx(() -> {
			scene().getAllJobs().clear();
			assertTrue(tabs.fxPaneOverlay.isVisible());
			// An empty list is saved as an empty string, not as a missing entry.
			assertEquals("", MiscDataStore.getInstance().getOption(12300));
			return null;
		});
	}
}
