package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.popNode;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ChoiceBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import np.app.fixflick.control.ExportFinishedDialog;
import np.app.fixflick.control.FiltersCopy;
import np.app.fixflick.control.FiltersPanelPopup;
import np.app.fixflick.control.JobsViewAdvanced;
import np.app.fixflick.control.VideoEditor;
import np.app.fixflick.control.VideoPlayerV;
import np.app.fixflick.db.PresetWriter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.opencv.CvTools;
import org.op.tools.db.options.AppOptionsStore;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.VideoThumbnails;
import org.op.video.job.copypaste.SettingsCopyChoice;
import org.op.video.job.presets.Preset;
import org.op.video.player.VideoPlayerC;
import org.op.video.processor.ffmpeg.VideoPlayerFrameSaver;
import org.opencv.core.Mat;

/**
 * The video editor of the Advanced list: its player, thumbnails and cut sections.
 */
public class VideoEditorTest {

	private static VideoEditor editor;
	private static VideoPlayerV player;
	private static Job job;

	@BeforeClass
	public static void start() throws Exception {
		ViTestStart.start();
		// 640x360 is what the saved frame and the 200 % zoom of 1280x720 are checked against.
		ViJobs.open(ViTestStart.makeVideo("clip.mp4", "640x360", 3, true));
		JobsViewAdvanced view = onFx(() -> {
			scene().getViewTabs().fxTabPane.getSelectionModel().select(1);
			return scene().getViewTabs().getAdvancedView();
		});
		waitFor("the editor", () -> view.getOpenEditor() instanceof VideoEditor);
		onFx(() -> {
			editor = (VideoEditor) view.getOpenEditor();
			player = (VideoPlayerV) editor.getPlayer();
			job = editor.getJob();
			return null;
		});
	}

	@Test
	public void playerPlaysSeeksStepsMutesZoomsAndSavesTheFrame() throws Exception {
		onFx(() -> {
			player.fxHandleBtnPlayPause();
			return null;
		});
		waitFor("playing", () -> player.getShowingFrameIndex() > 10);
		onFx(() -> {
			player.fxHandleBtnPlayPause();
			return null;
		});
		waitFor("the pause", () -> !VideoPlayerC.getInstance().isPlaying());
		onFx(() -> {
			player.fxHandleSliderMousePressed();
			// Half the slider lands within 2 frames of frame 38 of this 3 s clip.
			player.fxSlider.setValue(player.fxSlider.getMax() / 2);
			player.fxHandleSliderMouseReleased();
			return null;
		});
		waitFor("the middle", () -> Math.abs(player.getShowingFrameIndex() - 38) <= 2);
		// The exact frame reached is the base for the arrow-key steps, which must move by exactly
		// one.
		int middle = onFx(() -> player.getShowingFrameIndex());
		onFx(() -> {
			Event.fireEvent(player.fxImgVideo, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.RIGHT, false, false, false, false));
			return null;
		});
		waitFor("the next frame", () -> player.getShowingFrameIndex() == middle + 1);
		onFx(() -> {
			Event.fireEvent(player.fxImgVideo, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.LEFT, false, false, false, false));
			return null;
		});
		waitFor("the frame before", () -> player.getShowingFrameIndex() == middle);

		onFx(() -> {
			boolean sound = VideoPlayerC.getInstance().isSound();
			player.fxHandleBtnMute();
			assertEquals(!sound, VideoPlayerC.getInstance().isSound());

			player.fxHandleBtnTools();
			((ButtonBase) popNode("fxRb200")).fire();
			((ButtonBase) popNode("fxChkHwDecode")).fire();
			// Only option 79's state after the checkbox is checked, not the decoding itself.
			assertTrue(AppOptionsStore.getInstance().getOptionBool(79));
			return null;
		});
		waitFor("the 200 % zoom", () -> player.fxImgVideo.getFitWidth() == 1280 && player.fxImgVideo.getFitHeight() == 720);
		onFx(() -> {
			((ButtonBase) popNode("fxRbFit")).fire();
			return null;
		});
		// The fitting zoom binds the fit width instead of setting a number, so the binding is the
		// sign it took effect.
		waitFor("the fitting zoom", () -> player.fxImgVideo.fitWidthProperty().isBound());

		// what the player's Save frame writes to the chosen file
		File frame = new File(Files.createTempDirectory("frame").toFile(), "frame.png");
		// Called directly, as no file chooser can be answered in a test.
		new VideoPlayerFrameSaver().saveFrame(job, middle, true, frame);
		Mat saved = CvTools.loadImage(frame.getPath());
		assertEquals(640, saved.width());
		assertEquals(360, saved.height());
		// a name without an image extension can't be written: the save reports it
		assertFalse(new VideoPlayerFrameSaver().saveFrame(job, middle, true, new File(frame.getParentFile(), "frame")));
	}

	@Test
	public void thumbnailsAreExtractedAndCached() throws Exception {
		onFx(() -> {
			scene().resumePlayers();
			return null;
		});
		waitFor("the thumbnails", () -> job.getVideoThumbnails().getTn(2900) != null);
		// A new VideoThumbnails of the same job finds the thumbnail too, so it comes from the
		// cache and not from the job's own instance.
		assertNotNull(new VideoThumbnails(job).getTn(2900));
	}

	@Test
	public void cutSectionsComeFromThePlayerAndAreExportedOneByOneOrMerged() throws Exception {
		onFx(() -> {
			editor.fxHandleBtnAddSection();
			// The job has one section to begin with; a second one enables individual export.
			assertEquals(2, job.getCutSections().size());
			assertFalse(editor.fxRbSectIndividual.isDisabled());
			editor.fxListCutSections.getSelectionModel().select(1);
			player.goToFrame(30, true);
			return null;
		});
		// The showing index is one above the frame passed to goToFrame.
		waitFor("frame 30", () -> player.getShowingFrameIndex() == 31);
		onFx(() -> {
			cutSectionButton(1, "fxBtnStart").fire();
			player.goToFrame(60, true);
			return null;
		});
		waitFor("frame 60", () -> player.getShowingFrameIndex() == 61);
		onFx(() -> {
			cutSectionButton(1, "fxBtnEnd").fire();
			assertEquals(30, job.getCutSections().get(1).getStartFrame());
			assertEquals(60, job.getCutSections().get(1).getEndFrame());
			cutSectionButton(0, "fxChkEnabled").fire();
			assertFalse(job.getCutSections().get(0).isEnabled());
			cutSectionButton(0, "fxChkEnabled").fire();
			assertTrue(job.getCutSections().get(0).isEnabled());
			editor.fxRbSectIndividual.fire();
			return null;
		});
		// Files sorted by name: the first section of 76 frames, then 30 to 60 inclusive, 31
		// frames; merged below they make 76 + 31 = 107.
		assertEquals(Arrays.asList(76, 31), frames(export()));
		onFx(() -> {
			editor.fxRbSectMerged.fire();
			return null;
		});
		assertEquals(Arrays.asList(107), frames(export()));

		onFx(() -> {
			// Deleting the first leaves the 30 to 60 section at row 0, and with one section
			// individual export is disabled.
			cutSectionButton(0, "fxBtnDel").fire();
			assertEquals(1, job.getCutSections().size());
			assertEquals(30, job.getCutSections().get(0).getStartFrame());
			assertTrue(editor.fxRbSectIndividual.isDisabled());
			return null;
		});
	}

	@Test
	public void aSectionsOwnFiltersChangeOnlyItsFramesAndArePresetCopiedPastedAndReset() throws Exception {
		// a preset saved earlier: the Mono look
		Job mono = JobFactory.getInstance().getJobDummy();
		mono.getJobParts().getEffect().setEnabled(true);
		mono.getJobParts().getEffect().setEffectName("Mono1");
		SettingsCopyChoice effect = new SettingsCopyChoice();
		effect.effect = true;
		new PresetWriter().writeSettings(new Preset("Mono", "", mono, effect));
		CutSection first = onFx(() -> job.getCutSections().get(0));
		CutSection own = onFx(() -> {
			editor.fxHandleBtnAddSection();
			ButtonBase toggle = cutSectionButton(job.getCutSections().size() - 1, "fxTbCustomFilters");
			assertTrue(toggle.isVisible());
			toggle.fire();
			((ChoiceBox<?>) ViJobs.dialog(FiltersPanelPopup.class).fxContainer.lookup(".choice-box")).getSelectionModel().select(0);
			popupButton("Copy settings").fire();
			ViJobs.dialog(FiltersCopy.class).fxHandleBtnAll();
			ViJobs.dialog(FiltersCopy.class).fxHandleBtnOk();
			ViJobs.dialog(FiltersPanelPopup.class).fxBtnOk.fire();
			editor.fxRbSectIndividual.fire();
			return job.getCutSections().get(job.getCutSections().size() - 1);
		});
		assertEquals("Mono1", own.getJobParts().getEffect().getEffectName());
		// The look is only in the section's own parts; the job's effect stays off.
		assertFalse(job.getJobParts().getEffect().isEnabled());
		File[] files = export();
		File source = new File(job.getInputFile().getFileName());
		// Frame 10 of each export against the source frame it came from: the first section is near
		// the source, the own section differs by the mono look.
		assertTrue(difference(files[0], 10, source, first.getStartFrame() + 10) < 3);
		assertTrue(difference(files[files.length - 1], 10, source, own.getStartFrame() + 10) > 20);

		// the copied filters pasted into the first section, then reset
		onFx(() -> {
			cutSectionButton(0, "fxTbCustomFilters").fire();
			popupButton("Paste settings").fire();
			assertTrue(first.getJobParts().getEffect().isEnabled());
			popupButton("Reset").fire();
			assertFalse(first.getJobParts().getEffect().isEnabled());
			ViJobs.dialog(FiltersPanelPopup.class).fxBtnOk.fire();
			cutSectionButton(0, "fxTbCustomFilters").fire();
			assertFalse(first.isMergeOwnJobPartsWithJob());
			// The added section is removed, so the job keeps the sections it had for the other
			// tests.
			cutSectionButton(job.getCutSections().size() - 1, "fxBtnDel").fire();
			return null;
		});
	}

	private static ButtonBase popupButton(String text) {
		return (ButtonBase) ViJobs.dialog(FiltersPanelPopup.class).fxContainer.lookupAll(".button").stream()
				.filter(b -> text.equals(((ButtonBase) b).getText())).findFirst().get();
	}

	/** the mean difference of the colour values of two frames, by ffmpeg */
	private static double difference(File video, int frame, File other, int otherFrame) throws Exception {
		// Both frames must be the same size; an empty first frame gives NaN, which fails both the
		// < 3 and > 20 checks.
		byte[] a = rgb(video, frame), b = rgb(other, otherFrame);
		long sum = 0;
		for (int i = 0; i < a.length; i++)
			sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
		return (double) sum / a.length;
	}

	private static byte[] rgb(File video, int frame) throws Exception {
		// The comma in the select expression is escaped for the filter graph; rgb24 raw output is
		// width × height × 3 bytes.
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-vf", "select=eq(n\\," + frame + ")", "-frames:v", "1", "-f",
				"rawvideo", "-pix_fmt", "rgb24", "-").start();
		// Read before waitFor so a full output pipe can't stall ffmpeg.
		byte[] rgb = p.getInputStream().readAllBytes();
		p.waitFor();
		return rgb;
	}

	private static ButtonBase cutSectionButton(int row, String fxId) {
		// lookupAll doesn't give the rows in order, so cells are sorted by their layout Y; cells
		// without the control, such as empty ones, are left out.
		List<Node> cells = editor.fxListCutSections.lookupAll(".list-cell").stream().filter(cell -> cell.lookup("#" + fxId) != null)
				.sorted((a, b) -> Double.compare(a.getLayoutY(), b.getLayoutY())).toList();
		return (ButtonBase) cells.get(row).lookup("#" + fxId);
	}

	/** exports the job as the export pane's Start does, into a new folder */
	private static File[] export() throws Exception {
		File folder = Files.createTempDirectory("export").toFile();
		onFx(() -> {
			// A new folder per export, so listing it finds only this export's files.
			AppOptionsStore.getInstance().setOption(67, folder.getPath());
			scene().getExportPane().initialize();
			scene().getExportPane().fxHandleBtnStart();
			return null;
		});
		waitFor("the export", () -> ViJobs.dialog(ExportFinishedDialog.class) != null);
		onFx(() -> {
			ViJobs.dialog(ExportFinishedDialog.class).fxHandleBtnOk();
			return null;
		});
		File[] files = folder.listFiles();
		// Sorted by name, so the callers' index order follows the file names.
		Arrays.sort(files);
		return files;
	}

	private static List<Integer> frames(File[] videos) throws Exception {
		Integer[] frames = new Integer[videos.length];
		for (int i = 0; i < videos.length; i++) {
			Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0", "-show_entries",
					"stream=nb_read_frames", "-of", "csv=p=0", videos[i].getPath()).start();
			// -count_frames decodes the stream, so nb_read_frames is the true frame count.
			frames[i] = Integer.parseInt(new String(probe.getInputStream().readAllBytes()).trim());
			probe.waitFor();
		}
		return Arrays.asList(frames);
	}
}
