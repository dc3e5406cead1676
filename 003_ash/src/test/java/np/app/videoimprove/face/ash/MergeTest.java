/*
 * Checks merging all selected jobs into one file. start() opens a long-named video and a photo,
 * creates a temp folder in ExportTest.out, stores its path as option 67, calls the export pane's
 * initialize and selects every job. The test merges twice with the same inputs.
 * ExportTest.finished() is called before each look at the output, probe() reads each file with
 * ffprobe, and ExportTest.files() lists the folder.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.control.Slider;

import np.app.fixflick.control.MergedOutput;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.dialogs.AlertDialog;

/**
 * Merge of the selected jobs into one file: the merge settings, remembered for the next merge, and
 * the output named after the inputs, never overwriting an earlier merge.
 */
public class MergeTest {

	@BeforeClass
	public static void start() throws Exception {
		ViTestStart.start();
		ViJobs.open(ViTestStart.makeVideo("holiday_video_2015_summer.mp4", "320x240", 2, true), ViJobs.makePhoto("c.jpg", "320x240"));
		ExportTest.out = Files.createTempDirectory("viout").toFile();
		onFx(() -> {
			AppOptionsStore.getInstance().setOption(67, ExportTest.out.getPath());
			scene().getExportPane().initialize();
			scene().getViewTabs().getActiveJobsview().fxListJobs.getSelectionModel().selectAll();
			return null;
		});
	}

	/** the format name, duration to the half second, width and height that ffprobe reads */
	static String probe(File file) throws Exception {
		// Compact output prints one value per line, with the stream's width and height before the
		// format's name and duration. That is why v[0] to v[3] are used in that order.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "format=format_name,duration:stream=width,height",
				"-of", "default=nw=1:nk=1", file.getPath()).start();
		String[] v = new String(p.getInputStream().readAllBytes()).trim().split("\\s+");
		// Duration is rounded to the nearest half second. For example, 3.46 becomes 6.92, rounds
		// to 7, and 7/2.0 gives 3.5.
		return v[2] + " " + Math.round(Double.parseDouble(v[3]) * 2) / 2.0 + " " + v[0] + "x" + v[1];
	}

	static MergedOutput merge() throws Exception {
		onFx(() -> {
			scene().getExportPane().fxBtnMerge.fire();
			return null;
		});
		// The merge settings dialog opens asynchronously after the button fires.
		waitFor("the merge settings", () -> dialog(MergedOutput.class) != null);
		return onFx(() -> dialog(MergedOutput.class));
	}

	@Test
	public void selectedJobsMergeIntoOneNewFileNamedAfterThemWithTheRememberedSettings() throws Exception {
		MergedOutput settings = merge();
		onFx(() -> {
			settings.fxTxtWidth.setText("160");
			settings.fxTxtHeight.setText("120");
			((Slider) settings.fxHbImgDur.lookup(".slider")).setValue(1.5);
			settings.fxBtnStart.fire();
			return null;
		});
		ExportTest.finished();
		// Here the expected name keeps the first 15 characters of the video's base name, then ", "
		// and the photo's base name.
		File merged = new File(ExportTest.out, "holiday_video_2, c.mp4");
		// 3.5 is the 2-second video plus the 1.5 set on the slider for the photo, at the requested
		// 160x120.
		assertEquals("mov,mp4,m4a,3gp,3g2,mj2 3.5 160x120", probe(merged));
		long written = merged.lastModified();

		MergedOutput again = merge();
		onFx(() -> {
			// The width typed for the first merge is offered again.
			assertEquals("160", again.fxTxtWidth.getText());
			again.fxBtnStart.fire();
			return null;
		});
		ExportTest.finished();
		// No overwrite question comes up. The first file keeps its time stamp, and the second
		// merge is written with a _1 suffix.
		assertNull(onFx(() -> dialog(AlertDialog.class)));
		assertEquals(written, merged.lastModified());
		assertArrayEquals(new String[] { "holiday_video_2, c.mp4", "holiday_video_2, c_1.mp4" }, ExportTest.files());
		assertEquals("mov,mp4,m4a,3gp,3g2,mj2 3.5 160x120", probe(new File(ExportTest.out, "holiday_video_2, c_1.mp4")));
	}
}
