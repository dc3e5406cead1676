/*
 * Drives the merge tool end to end: the class setup starts the program in its merge mode, drops
 * two generated clips and a music file onto the scene in one drop, and waits until the pane lists
 * both clips. All tests share that one pane, its job list and the music. The first test reorders
 * the list, and the drag test swaps whatever order it finds, so neither depends on the other
 * running first. Handlers of the job widgets and a reflective call to the pane's private
 * output-settings method take the place of clicks. Results are checked by probing the written
 * file's streams, size and duration. The size rule is tested on merge jobs built directly from
 * fresh jobs.
 */
package np.app.lqdlite.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.Stage;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import np.app.fixflick.control.ExportFinishedDialog;
import np.app.fixflick.db.JobPersistor;
import np.app.lqdlite.LiteTestStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;

/**
 * The merge tool (RootPaneMerge): clips and music dropped on it, their order and ranges, and the
 * one MP4 that JobMerger writes; the merge size, frame rate and duration label.
 */
public class RootPaneMergeTest {

	/**
	 * Shared by all tests; pane() reaches the merge pane through this stage's scene.
	 */
	private static Stage stage;
	/**
	 * Kept so the first test can check that the pane's music link shows this file's absolute path.
	 */
	private static File music;

	@BeforeClass
	public static void start() throws Exception {
		stage = LiteTestStart.start("merge");
		music = LitePanes.makeMusic(5);
		// Only the two clips become jobs; the music file is taken as the pane's music track, which
		// is why the wait below counts exactly two jobs.
		LiteJobs.drop(stage.getScene(), LiteTestStart.makeVideo("a.mp4", "160x120", 2, true), LiteTestStart.makeVideo("b.mp4", "160x120", 1, false), music);
		LiteJobs.waitFor("the clips", () -> pane().jobs.size() == 2, 30);
	}

	/**
	 * The casts hold only because setup started the merge mode; any other root pane throws
	 * ClassCastException here.
	 */
	private static RootPaneMerge pane() {
		return (RootPaneMerge) ((np.app.fixflick.apps.lite.RootSceneLite) stage.getScene()).getRp();
	}

	/**
	 * The widget drawn for a job, found through the cell class, whose handlers the tests call in
	 * place of button clicks.
	 */
	private static ListWidgetJobsViewMerge widget(Job job) {
		return (ListWidgetJobsViewMerge) ListCellJobsViewMerge.getWidget(job);
	}

	/** RootPaneMerge.applyOutputSettings, which the export and the size label run on the merge job */
	private static void applyOutputSettings(Job merged, String file) throws Exception {
		// getDeclaredMethod finds the private method, and setAccessible is needed before invoke; a
		// failure inside it arrives wrapped in an InvocationTargetException.
		Method apply = RootPaneMerge.class.getDeclaredMethod("applyOutputSettings", Job.class, String.class);
		apply.setAccessible(true);
		apply.invoke(pane(), merged, file);
	}

	/**
	 * The bare file name of the job's input, so tests can tell a.mp4 from b.mp4 whatever the list
	 * order.
	 */
	private static String name(Job job) {
		return new File(job.getInputFile().getFileName()).getName();
	}

	@Test
	public void clipsInTheirOrderAndRangesAndTheMusicMergeIntoOneMp4() throws Exception {
		// A fresh temp folder, so the file probed at the end can only come from this merge.
		File out = new File(Files.createTempDirectory("merge").toFile(), "merged.mp4");
		LiteTestStart.onFx(() -> {
			RootPaneMerge pane = pane();
			assertEquals(music.getAbsolutePath(), pane.fxHyMusic.getText());
			// The order of the dropped clips is not fixed, so clip a is picked by its name.
			Job a = pane.jobs.get(name(pane.jobs.get(0)).equals("a.mp4") ? 0 : 1);
			CutSection section = a.getCutSections().getList().get(0);
			int end = section.getEndFrame();
			// From a start frame of 0, two steps forward leave the start at 2; one step back of
			// the end handle leaves end − 1.
			widget(a).fxHandleHyFromNext();
			widget(a).fxHandleHyFromNext();
			widget(a).fxHandleHyTillPrev();
			assertEquals(2, section.getStartFrame());
			assertEquals(end - 1, section.getEndFrame());
			// Moving b up puts it first when a was first; otherwise b is already first and nothing
			// moves.
			if (pane.jobs.get(0) == a) widget(pane.jobs.get(1)).fxHandleBtnUp();
			assertEquals("b.mp4", name(pane.jobs.get(0)));

			// Typing into the fields updates the pane's output settings and its expected-size
			// label, which is checked only for its duration prefix.
			pane.fxTxtWidth.setText("120");
			pane.fxTxtHeight.setText("90");
			pane.fxTxtFps.setText("20");
			pane.sldtxtAudioVolume.fxSlider.setValue(0.5);
			assertTrue(pane.fxLbExpectedSize.getText().startsWith("0min, 2sec ~"));

			// fxHandleBtnExport once its chooser has answered
			JobMerger merger = new JobMerger();
			// The merge job gets the typed 120x90 size; the cut sections set above decide which
			// frames of each clip go in.
			Job merged = merger.getMergerJob(pane.jobs, 120, 90, false);
			applyOutputSettings(merged, out.getAbsolutePath());
			// Runs the merge; when it finishes it shows the ExportFinishedDialog that the wait
			// below looks for.
			merger.processMergeJob(pane.jobs, merged, pane.rootScene);
			return null;
		});
		// The wait runs outside onFx, so the FX thread stays free to show the dialog.
		LiteJobs.waitFor("the finished link", () -> LiteJobs.dialog(ExportFinishedDialog.class) != null, 90);
		LiteTestStart.onFx(() -> {
			ExportFinishedDialog finished = LiteJobs.dialog(ExportFinishedDialog.class);
			assertEquals(out.getAbsolutePath(), finished.fxHyLink.getText());
			// Closing the dialog keeps later lookups of ExportFinishedDialog from finding it.
			finished.fxHandleBtnOk();
			return null;
		});
		// The probe lists each stream as fields ending in a semicolon: the video must be h264 at
		// the chosen 120x90, and an aac audio stream must be present.
		assertTrue(LitePanes.probe(out).contains("h264,120,90;"));
		assertTrue(LitePanes.probe(out).contains("aac;"));
		// b whole, a from frame 2 to its last frame but one
		assertEquals(1.04 + 1.92, LitePanes.duration(out), 0.1);
	}

	@Test
	public void aClipDroppedOnAnotherMovesInFrontOfIt() throws Exception {
		LiteTestStart.onFx(() -> {
			// A copy of the order before the drop, compared with the list after it.
			List<Job> before = new ArrayList<>(pane().jobs);
			List<ListCellJobsViewMerge> cells = new ArrayList<>();
			// lookupAll also returns empty cells of the list view, so only cells holding a job are
			// kept.
			for (Node n : pane().fxVboxJobsView.lookupAll(".list-cell"))
				if (((ListCellJobsViewMerge) n).getItem() != null) cells.add((ListCellJobsViewMerge) n);
			// The cells need not come in list order, so first is the cell holding the job at index
			// 0, and last is the other one.
			ListCellJobsViewMerge first = cells.get(before.indexOf(cells.get(0).getItem()) == 0 ? 0 : 1);
			ListCellJobsViewMerge last = cells.get(cells.get(0) == first ? 1 : 0);

			// The drag content is the dragged job's input path as plain text, ending in a newline.
			Dragboard dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
			dragboard.setContent(java.util.Map.of(javafx.scene.input.DataFormat.PLAIN_TEXT, last.getItem().getInputFile().getFileName() + "\n"));
			// The event names last as its gesture source and first as its target, with a move
			// transfer, as a drag from one cell onto the other would.
			DragEvent drop = new DragEvent(first, first, DragEvent.DRAG_DROPPED, dragboard, 5, 5, 5, 5, TransferMode.MOVE, last, first, null);
			// The cell's drop handler is called directly rather than through the scene.
			first.getOnDragDropped().handle(drop);
			assertTrue(drop.isDropCompleted());
			// With two jobs, dropping the second on the first puts it in front, so the order is
			// reversed.
			assertEquals(List.of(before.get(1), before.get(0)), pane().jobs);
			return null;
		});
	}

	@Test
	public void theMergeTakesTheSmallestVideoSizeUnlessOneIsChosenAndShortDurationsReadOneSecond() throws Exception {
		// Sizes 240x90 and 160x120: the merge takes the smaller value of each dimension, giving
		// 160 wide and 90 high.
		File wide = LiteTestStart.makeVideo("wide.mp4", "240x90", 1, false);
		File small = LiteTestStart.makeVideo("small.mp4", "160x120", 1, false);
		LiteTestStart.onFx(() -> {
			ObservableList<Job> clips = FXCollections.observableArrayList(JobFactory.getInstance().getJob(wide.getAbsolutePath(), JobPersistor.getInstance()),
					JobFactory.getInstance().getJob(small.getAbsolutePath(), JobPersistor.getInstance()));
			JobMerger merger = new JobMerger();
			// A chosen size of 0x0 means none is chosen, so the smallest sizes and a frame rate of
			// 25 apply, with one cut section per clip.
			Job merged = merger.getMergerJob(clips, 0, 0, false);
			assertEquals(160, merged.getOutputSettings().getOutWidth());
			assertEquals(90, merged.getOutputSettings().getOutHeight());
			assertEquals(25, merged.getOutputSettings().getOutFps(), 0.01);
			assertEquals(2, merged.getCutSections().getList().size());
			// A width of 100 with a height of 0 is not taken, so the width stays 160; with both
			// values given, 100 is used.
			assertEquals(160, merger.getMergerJob(clips, 100, 0, false).getOutputSettings().getOutWidth());
			assertEquals(100, merger.getMergerJob(clips, 100, 50, false).getOutputSettings().getOutWidth());

			// An empty output file name is enough for the size string, which reads the applied
			// output settings.
			applyOutputSettings(merged, "");
			assertTrue(pane().expSizeStrProv.getExpectedSizeString(merged).startsWith("0min, 2sec ~"));
			// The first clip is cut to end at frame 10 and the second is removed, so the merge is
			// short and its label begins with the seconds only.
			clips.get(0).getCutSections().getList().get(0).setEndFrame(10);
			clips.remove(1);
			merged = merger.getMergerJob(clips, 0, 0, false);
			applyOutputSettings(merged, "");
			assertTrue(pane().expSizeStrProv.getExpectedSizeString(merged).startsWith("1sec ~"));
			return null;
		});
	}
}
