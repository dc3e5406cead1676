/*
 * Tests the icon animator's animated export end to end against the running program. animated()
 * opens a generated two-colour icon as a new project and sets the animate and output panels on the
 * FX thread. export() picks a format toggle, presses export, waits for the finished dialog and
 * returns the written file. probe() asks ffprobe for codec, size and frame count, and gifLoops()
 * and apngPlays() read the loop fields from the raw bytes. The panel, icon and mouse helpers come
 * from IconAnimatorTest.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.IconAnimatorTest.BLUE;
import static np.app.videoimprove.face.ash.IconAnimatorTest.RED;
import static np.app.videoimprove.face.ash.IconAnimatorTest.icon;
import static np.app.videoimprove.face.ash.IconAnimatorTest.mouse;
import static np.app.videoimprove.face.ash.IconAnimatorTest.openProject;
import static np.app.videoimprove.face.ash.IconAnimatorTest.pane;
import static np.app.videoimprove.face.ash.IconAnimatorTest.panel;
import static np.app.videoimprove.face.ash.IconAnimatorTest.panelCheckBox;
import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViJobs.fire;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import javafx.geometry.Point2D;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;

import np.app.fixflick.control.ExportFinishedDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.video.job.Job;

/**
 * The icon animator's animated export: the preset's frames at the output fps, written as frames,
 * APNG, GIF (palette in two passes), MP4 or WebM.
 */
public class IconAnimatorExportTest {

	/**
	 * Starts the program once for the whole class, so every test opens its own new projects in the
	 * same running instance.
	 */
	@BeforeClass
	public static void start() throws Exception {
		ViTestStart.start("np.app.videoimprove.face.ash.AppIaFaceash");
	}

	/** opens a new project with the animate panel on, the preset chosen, the loops and fps (null: as it comes) set, 48 pixels wide */
	static Job animated(String name, String preset, int loops, String fps) throws Exception {
		Job job = openProject(icon(name + ".bmp", RED, BLUE)).getJob();
		fire(panelCheckBox(1));
		// The preset label is found by its user data and clicked through its own handler;
		// findFirst().get() throws if no label carries that name. With loops 0 the forever box is
		// checked and the count field still gets "0".
		onFx(() -> {
			((Label) panel(1).lookupAll(".label").stream().filter(n -> preset.equals(n.getUserData())).findFirst().get()).getOnMouseClicked()
					.handle(mouse(MouseEvent.MOUSE_CLICKED, Point2D.ZERO));
			((CheckBox) panel(1).lookup("#fxChkLoop")).setSelected(true);
			((CheckBox) panel(1).lookup("#fxChkLoopForever")).setSelected(loops == 0);
			((TextField) panel(1).lookup("#fxTxtLoopCount")).setText(String.valueOf(loops));
			((CheckBox) panel(1).lookup("#fxChkExtendCanvas")).setSelected(false);
			// A null fps leaves the output panel's field as it stands, which is what the first
			// test relies on for the default rate.
			if (fps != null) ((TextField) panel(2).lookup("#fxTxtFps")).setText(fps);
			((TextField) panel(2).lookup("#fxTxtWidth")).setText("48");
			return null;
		});
		return job;
	}

	/** exports the open project in the format of that toggle; the file written (the last frame for frames) */
	static File export(Job job, String toggle) throws Exception {
		onFx(() -> {
			((ToggleButton) panel(2).lookup("#" + toggle)).fire();
			return null;
		});
		fire(pane().fxBtnExport);
		// Closing the dialog matters for the next export(), whose wait only checks that such a
		// dialog exists.
		waitFor("the finished dialog", () -> dialog(ExportFinishedDialog.class) != null);
		onFx(() -> {
			dialog(ExportFinishedDialog.class).fxHandleBtnOk();
			return null;
		});
		return new File(job.getOutputSettings().getWrittenOutputFile());
	}

	/** codec, size and frame count of the first video stream */
	static String probe(File file) throws Exception {
		// ffprobe must be on the path; -count_frames decodes the stream to count it, and the
		// default writer prints one value per line without keys, joined here into, for example,
		// "h264 48 48 20".
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0", "-show_entries",
				"stream=codec_name,width,height,nb_read_frames", "-of", "default=nw=1:nk=1", file.getPath()).start();
		return String.join(" ", new String(p.getInputStream().readAllBytes()).trim().split("\\s+"));
	}

	/**
	 * Matching on the name plus a space keeps the source bitmap such as "six.bmp" out, and sorting
	 * by name fixes the order the tests index into.
	 */
	static File[] frames(File folder, String name) {
		File[] frames = folder.listFiles((dir, n) -> n.startsWith(name + " "));
		Arrays.sort(frames);
		return frames;
	}

	@Test
	public void anAnimatedProjectIsWrittenInEachOfTheSixFormats() throws Exception {
		// at the frame rate an animated photo gets: 10 fps
		Job job = animated("six", "Zoom In", 0, null);
		File folder = new File(job.getInputFile().getFileName()).getParentFile();
		// For a 2000 ms animation this gives round(10 * 2.0) = 20 frames.
		int expected = onFx(() -> (int) Math.round(10 * job.getDurationMs(true, true) / 1000.0));
		assertTrue(expected >= 5);
		export(job, "fxTbPngs");
		assertEquals(expected, frames(folder, "six").length);
		assertEquals("png 48 48 1", probe(frames(folder, "six")[0]));
		export(job, "fxTbJpgs");
		// The JPG frames sit beside the PNG frames from the export above under the same prefix, so
		// the count doubles.
		assertEquals(2 * expected, frames(folder, "six").length);
		assertEquals("apng 48 48 " + expected, probe(export(job, "fxTbApng")));
		assertEquals("gif 48 48 " + expected, probe(export(job, "fxTbGif")));
		assertEquals("h264 48 48 " + expected, probe(export(job, "fxTbMp4")));
		assertEquals("vp8 48 48 " + expected, probe(export(job, "fxTbWebm")));
	}

	@Test
	public void twoPresetsGiveDifferentFrames() throws Exception {
		Job zoom = animated("zoom", "Zoom In", 0, "10");
		File folder = new File(zoom.getInputFile().getFileName()).getParentFile();
		export(zoom, "fxTbPngs");
		Job fade = animated("fade", "Fade In", 0, "10");
		export(fade, "fxTbPngs");
		// both start from nothing on the background; halfway they differ
		byte[] zoomed = Files.readAllBytes(frames(folder, "zoom")[3].toPath());
		// Each project has its own temp folder, since icon() creates a new directory each time, so
		// the fade frames are looked up in theirs.
		assertFalse(Arrays.equals(zoomed, Files.readAllBytes(frames(new File(fade.getInputFile().getFileName()).getParentFile(), "fade")[3].toPath())));
	}

	@Test
	public void fps10And25GiveDifferentFrameCounts() throws Exception {
		Job job = animated("fps10", "Pulse", 0, "10");
		String at10 = probe(export(job, "fxTbMp4"));
		Job job25 = animated("fps25", "Pulse", 0, "25");
		String at25 = probe(export(job25, "fxTbMp4"));
		// Both jobs use the same preset, so one duration serves both: at 1.5 s the counts are 15
		// and round(37.5) = 38.
		double seconds = onFx(() -> job.getDurationMs(true, true) / 1000.0);
		assertEquals("h264 48 48 " + Math.round(10 * seconds), at10);
		assertEquals("h264 48 48 " + Math.round(25 * seconds), at25);
	}

	@Test
	public void theLoopSettingsReachGifAndApng() throws Exception {
		Job job = animated("loops", "Shake", 3, "10");
		// GIF: NETSCAPE2.0 block, repeats after the first play; APNG: acTL chunk, plays
		assertEquals(2, gifLoops(export(job, "fxTbGif")));
		assertEquals(3, apngPlays(export(job, "fxTbApng")));
		Job endless = animated("endless", "Shake", 0, "10");
		assertEquals(0, gifLoops(export(endless, "fxTbGif")));
		assertEquals(0, apngPlays(export(endless, "fxTbApng")));
	}

	@Test
	public void withTheAnimatePanelOffOrNoPresetAProjectExportsItsStill() throws Exception {
		Job job = openProject(icon("still.bmp", BLUE, RED)).getJob();
		File png = export(job, "fxTbPng");
		// With no width typed, the still keeps the icon's 96 pixels.
		assertEquals("png 96 96 1", probe(png));
		// Exactly one PNG in the folder, so no frame files were written.
		assertArrayEquals(new File[] { png }, new File(job.getInputFile().getFileName()).getParentFile().listFiles((dir, n) -> n.endsWith(".png")));
		// animated with no preset chosen: the still photo as its one frame
		fire(panelCheckBox(1));
		assertEquals("gif 96 96 1", probe(export(job, "fxTbGif")));
	}

	/**
	 * "NETSCAPE2.0" is 11 bytes long; after it come the sub-block size and id bytes, then the
	 * count as a little-endian 16-bit value, so bytes 02 00 read as 2.
	 */
	static int gifLoops(File gif) throws Exception {
		byte[] b = Files.readAllBytes(gif.toPath());
		int at = indexOf(b, "NETSCAPE2.0".getBytes()) + 11;
		return (b[at + 2] & 0xff) | (b[at + 3] & 0xff) << 8;
	}

	static int apngPlays(File apng) throws Exception {
		byte[] b = Files.readAllBytes(apng.toPath());
		// The acTL type is followed by a 4-byte frame count and then the 4-byte play count, both
		// big-endian, which is ByteBuffer's default order.
		return ByteBuffer.wrap(b, indexOf(b, "acTL".getBytes()) + 8, 4).getInt();
	}

	/**
	 * Returns the first match; a missing block throws AssertionError, which fails the calling
	 * test.
	 */
	static int indexOf(byte[] in, byte[] what) {
		for (int i = 0; i + what.length <= in.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(in, i, i + what.length), what)) return i;
		throw new AssertionError("not found: " + new String(what));
	}
}
