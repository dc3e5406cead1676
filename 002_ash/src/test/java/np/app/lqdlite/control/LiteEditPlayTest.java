package np.app.lqdlite.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;
import javafx.stage.Window;

import np.app.fixflick.apps.lite.RootSceneLite;
import np.app.fixflick.control.FiltersPanel;
import np.app.fixflick.control.VideoEditor;
import np.app.fixflick.control.VideoPlayerV;
import np.app.fixflick.control.filterpanels.OutPanelOutput;
import np.app.lqdlite.LiteTestStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.VideoPlayerFrameSaver;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Editing and playing one video in the deflicker tool: the effect's panels, the player with its
 * tools, the cut section, the output row, and undo.
 */
public class LiteEditPlayTest {

	private static Stage stage;

	@BeforeClass
	public static void start() throws Exception {
		stage = LiteTestStart.start(null);
		File video = LiteTestStart.makeVideo("clip.mp4", "160x120", 4, true);
		LiteTestStart.onFx(() -> {
			((RootSceneLite) stage.getScene()).createJobs(List.of(video));
			return null;
		});
		LiteJobs.waitFor("the first frame", () -> player().fxImgVideo.getImage() != null, 30);
	}

	private static VideoEditor editor() {
		return (VideoEditor) LiteJobs.rootPane().editor;
	}

	private static FiltersPanel filters() {
		return editor().getFiltersPanel();
	}

	private static VideoPlayerV player() {
		return (VideoPlayerV) editor().getPlayer();
	}

	private static Job job() {
		return LiteJobs.rootPane().job;
	}

	private static List<Slider> sliders(Node panel) {
		List<Slider> sliders = new ArrayList<>();
		for (Node n : panel.lookupAll(".slider")) sliders.add((Slider) n);
		return sliders;
	}

	/** a pixel of the colour bars */
	private static int pixel() {
		Image image = player().fxImgVideo.getImage();
		return image.getPixelReader().getArgb((int) (image.getWidth() * 0.45), (int) (image.getHeight() * 0.3));
	}

	@Test
	public void thePanelsShowTheEffectAndTheirControlsChangeJobAndPreview() throws Exception {
		int before = LiteTestStart.onFx(() -> {
			// the effect's filter is on, and its panel shows it
			assertTrue(job().getJobParts().getFlicker().isEnabled());
			assertTrue(filters().fpFlicker.fxChkFix.isSelected());
			assertFalse(job().getJobParts().getColor().isEnabled());

			filters().fpColor.fxChkFix.fire();
			assertTrue(job().getJobParts().getColor().isEnabled());
			// saturation, the colour panel's second slider
			sliders(filters().fpColor.fxApRoot).get(1).setValue(0);
			assertEquals(0, job().getJobParts().getColor().getSaturation(), 0.01);
			return pixel();
		});
		LiteJobs.waitFor("a grey preview", () -> pixel() != before, 20);
	}

	@Test
	public void thePlayerPlaysStepsMutesZoomsAndSavesTheFrame() throws Exception {
		LiteTestStart.onFx(() -> {
			player().fxBtnPlayPause.fire();
			return null;
		});
		LiteJobs.waitFor("playing", () -> player().getShowingFrameIndex() > 20, 20);
		LiteTestStart.onFx(() -> {
			player().fxBtnPlayPause.fire();
			assertFalse(player().isPlaying());
			player().goToFrame(40, true);
			return null;
		});
		LiteJobs.waitFor("frame 40", () -> player().getShowingFrameIndex() == 41, 20);

		// the arrow keys on the picture step one frame
		LiteTestStart.onFx(() -> {
			for (KeyCode code : new KeyCode[] { KeyCode.RIGHT, KeyCode.RIGHT, KeyCode.LEFT })
				Event.fireEvent(player().fxImgVideo, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
			return null;
		});
		LiteJobs.waitFor("one frame on", () -> player().getShowingFrameIndex() == 42, 20);

		LiteTestStart.onFx(() -> {
			player().fxBtnMute.fire();
			assertFalse(player().getController().isSound());

			// the tools pop-over zooms the picture to twice the video's size
			player().fxBtnTools.fire();
			RadioButton double_ = null;
			for (Window w : Window.getWindows())
				if (w instanceof PopupWindow && w.getScene().lookup("#fxRb200") != null) double_ = (RadioButton) w.getScene().lookup("#fxRb200");
			assertNotNull(double_);
			double_.fire();
			assertEquals(3, player().getZoom());
			return null;
		});
		LiteJobs.waitFor("the zoomed picture", () -> player().fxImgVideo.getFitWidth() == 320, 20);

		// save frame hands the chosen file to the frame saver
		File frame = new File(Files.createTempDirectory("frame").toFile(), "frame.png");
		LiteTestStart.onFx(() -> {
			new VideoPlayerFrameSaver().saveFrame(job(), player().getShowingFrameIndex(), true, frame);
			return null;
		});
		Mat saved = Imgcodecs.imread(frame.getAbsolutePath());
		assertEquals(160, saved.cols());
		assertEquals(120, saved.rows());
	}

	@Test
	public void theCutSectionTakesStartAndEndFromThePlayer() throws Exception {
		int[] shown = new int[2];
		for (int i = 0; i < 2; i++) {
			int target = i == 0 ? 20 : 70;
			String button = i == 0 ? "#fxBtnStart" : "#fxBtnEnd";
			LiteTestStart.onFx(() -> {
				player().goToFrame(target, true);
				return null;
			});
			Thread.sleep(1000);
			shown[i] = LiteTestStart.onFx(() -> {
				((Button) editor().fxListCutSections.lookup(button)).fire();
				// the frame that the player's time shows
				return player().getShowingFrameIndex() - 1;
			});
			assertTrue(Math.abs(shown[i] - target) <= 1);
		}
		LiteTestStart.onFx(() -> {
			CutSection section = job().getCutSections().getList().get(0);
			assertEquals(shown[0], section.getStartFrame());
			assertEquals(shown[1], section.getEndFrame());
			return null;
		});
	}

	@Test
	public void theOutputRowSetsSizeQualitySoundAndInterlace() throws Exception {
		LiteTestStart.onFx(() -> {
			OutPanelOutput output = filters().opOutput;
			assertTrue(LiteJobs.rootPane().fxHboxOutputSettings.getChildren().contains(output.fxTxtWidth));

			output.fxTxtWidth.setText("80");
			assertEquals(80, job().getOutputSettings().getOutSize().width, 0);
			assertEquals(60, job().getOutputSettings().getOutSize().height, 0);
			((Hyperlink) output.fxLbSizeReset).fire();
			assertEquals(160, job().getOutputSettings().getOutSize().width, 0);

			output.sldtxtQuality.fxSlider.setValue(100);
			assertEquals(100, job().getOutputSettings().getQuality());
			assertTrue(LiteJobs.rootPane().lbExpectedSize.getText().matches("~\\d+ MB"));

			output.fxAudioChkMute.fire();
			assertTrue(job().getOutputSettings().isRemoveAudio());
			output.fxChkDeinterlace.fire();
			assertTrue(job().isInterlaced());
			return null;
		});
	}

	@Test
	public void ctrlZUndoesAndCtrlYRedoesAChange() throws Exception {
		Slider threshold = LiteTestStart.onFx(() -> sliders(filters().fpFlicker.fxApRoot).get(0));
		int old = LiteTestStart.onFx(() -> job().getJobParts().getFlicker().getThreshold());
		LiteTestStart.onFx(() -> {
			threshold.setValue(old + 20);
			return null;
		});
		// changes are saved, and so become undoable, after a short rest
		Thread.sleep(1000);
		for (KeyCode code : new KeyCode[] { KeyCode.Z, KeyCode.Y }) {
			LiteTestStart.onFx(() -> {
				Event.fireEvent(stage.getScene().getRoot(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, true, false, false));
				return null;
			});
			int expected = code == KeyCode.Z ? old : old + 20;
			LiteJobs.waitFor("threshold " + expected, () -> job().getJobParts().getFlicker().getThreshold() == expected, 10);
			Thread.sleep(1000);
		}
		assertNotEquals(old, (int) LiteTestStart.onFx(() -> job().getJobParts().getFlicker().getThreshold()));
	}
}
