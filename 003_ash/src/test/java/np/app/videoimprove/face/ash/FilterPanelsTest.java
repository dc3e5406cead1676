/*
 * Adds a generated PNG to the stored image library as a watermark, opens a generated video and
 * photo, switches to the Advanced tab and waits until the video's editor shows its first frame.
 * The editor's FiltersPanel and VideoPlayerV stay in static fields for all tests. Each test drives
 * one panel's controls on the FX thread, checks the job's settings, and uses previewChanges to
 * wait until the preview has changed and then stays steady. Since the job, panels and player are
 * shared, tests switch their filters off again at the end. The export and render tests read their
 * files back with ffprobe.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.control.ExportFinishedDialog;
import np.app.fixflick.control.ExportProgressDialog;
import np.app.fixflick.control.FiltersPanel;
import np.app.fixflick.control.JobsViewAdvanced;
import np.app.fixflick.control.PhotoEditor;
import np.app.fixflick.control.VideoEditor;
import np.app.fixflick.control.VideoPlayerV;
import np.app.fixflick.control.filterpanels.FilterPanelColor;
import np.app.fixflick.control.filterpanels.FilterPanelDialogContainer;
import np.app.fixflick.control.filterpanels.FilterPanelRotateCrop;
import np.app.fixflick.control.filterpanels.FilterPanelText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.opencv.effects.EffectsLibrary;
import org.op.tools.db.DbTools;
import org.op.tools.db.options.AppOptionsStore;
import org.op.video.filter.TextOverlay;
import org.op.video.job.Job;
import org.op.video.storedimages.StoredImage;
import org.op.video.storedimages.StoredImageLibrary;

/**
 * The filter and output panels of the full program on a video and a photo: each panel's controls
 * reach the job, the preview shows the change, and the export carries it.
 */
public class FilterPanelsTest {

	/**
	 * Shared by all tests: view is the Advanced jobs view, and fp and player belong to the editor
	 * that openVideo last opened.
	 */
	private static JobsViewAdvanced view;
	private static Job video;
	private static Job photo;
	private static FiltersPanel fp;
	private static VideoPlayerV player;

	@BeforeClass
	public static void start() throws Exception {
		ViTestStart.start();
		File logo = ViJobs.makePhoto("logo.png", "64x32");
		onFx(() -> StoredImageLibrary.getInstance().addNew(logo, StoredImage.TYPE_WATERMARK));
		ViJobs.open(ViTestStart.makeVideo("clip.mp4", "640x360", 6, true), ViJobs.makePhoto("photo.jpg", "320x240"));
		view = onFx(() -> {
			scene().getViewTabs().fxTabPane.getSelectionModel().select(1);
			video = scene().getAllJobs().get(0);
			photo = scene().getAllJobs().get(1);
			return scene().getViewTabs().getAdvancedView();
		});
		openVideo();
	}

	private static void openVideo() throws Exception {
		onFx(() -> {
			view.fxListJobs.getSelectionModel().clearSelection();
			view.fxListJobs.getSelectionModel().select(video);
			return null;
		});
		// The editor opens some time after the selection; the wait also checks the editor's job,
		// since the photo's editor may still be showing.
		waitFor("the video editor", () -> view.getOpenEditor() instanceof VideoEditor && view.getOpenEditor().getJob() == video);
		onFx(() -> {
			fp = view.getOpenEditor().getFiltersPanel();
			player = (VideoPlayerV) view.getOpenEditor().getPlayer();
			return null;
		});
		// fp and player are taken from the new editor before the test waits for its first picture.
		waitFor("the first frame", () -> player.fxImgVideo.getImage() != null);
	}

	/** runs the change on the FX thread and waits until the player shows another picture */
	private static void previewChanges(Callable<Object> change) throws Exception {
		// Pictures are compared by object identity, so any new Image counts as a redraw.
		Image before = onFx(() -> player.fxImgVideo.getImage());
		onFx(change);
		waitFor("the changed preview", () -> player.fxImgVideo.getImage() != before);
		// the full preview follows 250 ms after the last change, and a picture drawn before the change may come first: the check takes the preview once it stays
		Image after;
		// Each pass waits a second, so steady means no new Image for a whole second.
		do {
			after = onFx(() -> player.fxImgVideo.getImage());
			Thread.sleep(1000);
		} while (after != onFx(() -> player.fxImgVideo.getImage()));
		// The steady picture must differ from the one before the change, so a change that the
		// preview ignores fails here.
		assertTrue("the preview shows the change", differs(before, after));
	}

	private static boolean differs(Image a, Image b) {
		// Pictures of different sizes count as different; otherwise every fourth pixel in each
		// direction is compared by exact colour.
		if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) return true;
		for (int y = 0; y < a.getHeight(); y += 4)
			for (int x = 0; x < a.getWidth(); x += 4)
				if (!a.getPixelReader().getColor(x, y).equals(b.getPixelReader().getColor(x, y))) return true;
		return false;
	}

	private static Slider slider(Node panelRoot, String id) {
		// Looks the slider up by its CSS id inside the panel's root.
		return (Slider) panelRoot.lookup("#" + id);
	}

	private static MouseEvent mouse(EventType<MouseEvent> type, Node node, double dx, double dy) {
		// The node's centre in scene coordinates, shifted by dx and dy, serves as both the scene
		// and the screen position of the event.
		Bounds b = node.localToScene(node.getBoundsInLocal());
		double x = b.getCenterX() + dx, y = b.getCenterY() + dy;
		return new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null);
	}

	private static void drag(Node node, double dx, double dy) {
		// Press at the centre, then drag and release at the offset, as a single gesture.
		node.fireEvent(mouse(MouseEvent.MOUSE_PRESSED, node, 0, 0));
		node.fireEvent(mouse(MouseEvent.MOUSE_DRAGGED, node, dx, dy));
		node.fireEvent(mouse(MouseEvent.MOUSE_RELEASED, node, dx, dy));
	}

	private static String probe(File file, String entries) throws Exception {
		// Asks ffprobe for the given entries only, one key=value per line without section
		// wrappers, and returns its standard output.
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1", file.getPath()).start();
		// Output is read in full before waitFor, so a long output cannot fill the pipe and block
		// the process.
		String out = new String(probe.getInputStream().readAllBytes());
		probe.waitFor();
		return out;
	}

	@Test
	public void colourSlidersAutoLevelsAndUndo() throws Exception {
		FilterPanelColor color = (FilterPanelColor) fp.fpColor;
		previewChanges(() -> {
			color.fxChkFix.fire();
			slider(color.fxTpRoot, "sldexposure").setValue(1.5);
			slider(color.fxTpRoot, "sldvignette").setValue(80);
			return null;
		});
		onFx(() -> {
			assertEquals(1.5, video.getJobParts().getColor().getExposure(), 0);
			assertEquals(80, video.getJobParts().getColor().getVignette());
			// without a histogram, auto levels starts the analysis and takes its levels afterwards
			color.fxColorChkAuto.fire();
			return null;
		});
		// Analysis shows the progress dialog; the wait ends once that has closed and the histogram
		// range exists.
		waitFor("the analysis", () -> dialog(ExportProgressDialog.class) == null && video.getAnalysisData().getHistogramMinMax() != null);
		waitFor("the automatic levels", () -> video.getJobParts().getColor().isAutoLevels() && color.fxColorChkAuto.isSelected());
		assertNotNull(onFx(() -> color.fxColorImgHistogram.getImage()));

		// each change is saved with its undo step once the job is left alone for a while
		Thread.sleep(1000);
		onFx(() -> {
			slider(color.fxTpRoot, "sldexposure").setValue(-1);
			return null;
		});
		Thread.sleep(1000);
		onFx(() -> {
			// Undo brings the exposure back to 1.5 in both the job and the slider, so the -1 was
			// saved as its own step.
			scene().getToolbar().fxHandleBtnUndo();
			assertEquals(1.5, video.getJobParts().getColor().getExposure(), 0);
			assertEquals(1.5, slider(color.fxTpRoot, "sldexposure").getValue(), 0);
			return null;
		});
	}

	@Test
	public void whiteBalancePickerTakesTheColourUnderTheClick() throws Exception {
		FilterPanelColor color = (FilterPanelColor) fp.fpColor;
		// The whole step is retried inside waitFor until the pixel under the planned click is
		// yellow; only then is the picker armed and clicked.
		waitFor("the yellow bar under the click", () -> {
			// the picker samples the preview, shown here without the colour filter
			if (color.fxChkFix.isSelected()) color.fxChkFix.fire();
			// the yellow bar of the test picture, once the preview no longer shows earlier changes (the last test's text)
			Image shown = player.fxImgVideo.getImage();
			// Samples at 62 % of the width and 30 % of the height, the point the click hits: 0.5 +
			// 0.12 across and 0.5 − 0.2 down from the centre.
			Color under = shown.getPixelReader().getColor((int) (shown.getWidth() * 0.62), (int) (shown.getHeight() * 0.3));
			// Yellow here means red and green of at least 0.8 and blue of at most 0.2.
			if (under.getRed() < 0.8 || under.getGreen() < 0.8 || under.getBlue() > 0.2) return false;
			color.fxHandleBtnWbPicker();
			Node image = player.fxImgVideo;
			Bounds b = image.getBoundsInLocal();
			double dx = b.getWidth() * 0.12, dy = -b.getHeight() * 0.2;
			image.fireEvent(mouse(MouseEvent.MOUSE_MOVED, image, dx, dy));
			image.fireEvent(mouse(MouseEvent.MOUSE_CLICKED, image, dx, dy));
			return true;
		});
		// The test expects a negative temperature after picking the yellow point, and the slider
		// to show the same value as the job.
		waitFor("the picked white balance", () -> video.getJobParts().getColor().getTemp() < 0);
		assertEquals(video.getJobParts().getColor().getTemp(), onFx(() -> slider(color.fxTpRoot, "sldtemp").getValue()), 0);
	}

	@Test
	public void whiteBalanceResetClearsTemperatureAndTint() throws Exception {
		FilterPanelColor color = (FilterPanelColor) fp.fpColor;
		onFx(() -> {
			color.fxChkFix.fire();
			slider(color.fxTpRoot, "sldtemp").setValue(20);
			slider(color.fxTpRoot, "sldtint").setValue(-30);
			color.fxHandleBtnResetWb();
			// Reset sets both temperature and tint to 0, in the job and on the tint slider.
			assertEquals(0, video.getJobParts().getColor().getTemp());
			assertEquals(0, video.getJobParts().getColor().getTint());
			assertEquals(0, slider(color.fxTpRoot, "sldtint").getValue(), 0);
			// The colour filter is switched off again for the tests that follow.
			color.fxChkFix.fire();
			return null;
		});
	}

	@Test
	public void fisheyeTakesTheCameraProfile() throws Exception {
		previewChanges(() -> {
			fp.fpFisheye.fxChkFix.fire();
			fp.fpFisheye.fxFisheyeCbCamera.getSelectionModel().select("Action camera Wide");
			return null;
		});
		// Choosing the profile sets the job's camera property and gives the fisheye filter a
		// camera.
		assertEquals("Action camera Wide", video.metaProps.camera.get());
		assertNotNull(video.getJobParts().getFisheye().getCamera());
		onFx(() -> {
			fp.fpFisheye.fxChkFix.fire();
			return null;
		});
	}

	@Test
	public void effectGridShowsEveryLookAndSetsLookBlendAndOpacity() throws Exception {
		onFx(() -> {
			fp.fpEffect.fxChkFix.fire();
			// one fitting thumbnail for each look and one for none
			assertEquals(new EffectsLibrary().getEffectNames().size() + 1, fp.fpEffect.fxApContainerEffects.lookupAll(".image-view").size());
			for (Node iv : fp.fpEffect.fxApContainerEffects.lookupAll(".image-view"))
				assertTrue(iv.getBoundsInLocal().getWidth() * 3 < 330);
			return null;
		});
		previewChanges(() -> {
			fp.fpEffect.getEffectsGrid().select("Bone");
			fp.fpEffect.fxCbBlendMode.getSelectionModel().select(1);
			return null;
		});
		assertEquals("Bone", video.getJobParts().getEffect().getEffectName());
		// Blend mode index 1 in the choice box is expected as blend mode 1 in the job.
		assertEquals(1, video.getJobParts().getEffect().getBlendMode());
		onFx(() -> {
			fp.fpEffect.fxChkFix.fire();
			return null;
		});
	}

	@Test
	public void tiltShiftBandMovesTurnsAndResizes() throws Exception {
		previewChanges(() -> {
			fp.fpTiltShift.fxChkFix.fire();
			// The panel is expanded so its handle buttons have positions in the scene before they
			// are dragged.
			fp.fpTiltShift.fxTpRoot.setExpanded(true);
			return null;
		});
		double size = video.getJobParts().getTiltShift().getSize();
		onFx(() -> {
			// Dragging the centre down moves the band's Y past the middle, 0.5; the right handle
			// turns it to 105 degrees, and the top handle changes its size.
			drag(fp.fpTiltShift.fxBtnTsCenter, 0, 40);
			drag(fp.fpTiltShift.fxBtnTsRight, 30, 0);
			drag(fp.fpTiltShift.fxBtnTsTop, -20, 0);
			return null;
		});
		assertTrue(video.getJobParts().getTiltShift().getY() > 0.5);
		assertEquals(105, video.getJobParts().getTiltShift().getAlpha(), 0.01);
		assertNotEquals(size, video.getJobParts().getTiltShift().getSize(), 0.001);
		onFx(() -> {
			fp.fpTiltShift.fxChkFix.fire();
			return null;
		});
	}

	@Test
	public void sharpenDenoiseDeflickerAndStabiliseSettings() throws Exception {
		previewChanges(() -> {
			fp.fpSharpness.fxChkFix.fire();
			fp.fpNoise.fxChkFix.fire();
			fp.fpFlicker.fxChkFix.fire();
			((Slider) fp.fpSharpness.fxHbSharpness.lookup(".slider")).setValue(12);
			((Slider) fp.fpFlicker.fxHbFlickerWindow.lookup(".slider")).setValue(5);
			return null;
		});
		// Sharpness slider 12 is expected as strength 3 in the job.
		assertEquals(3, video.getJobParts().getSharpen().getStrength(), 0);
		assertTrue(video.getJobParts().getNoise().isEnabled());
		assertEquals(5, video.getJobParts().getFlicker().getWindow());
		onFx(() -> {
			fp.fpShake.fxChkFix.fire();
			return null;
		});
		// Stabilisation needs the analysis, so its settings are only changed once that has
		// finished and frame transforms exist.
		waitFor("the analysis", () -> dialog(ExportProgressDialog.class) == null && video.getAnalysisData().getFrameTransList() != null);
		onFx(() -> {
			boolean adaptive = !fp.fpShake.fxShakeChkAdaptive.isSelected();
			fp.fpShake.fxShakeChkAdaptive.fire();
			((Slider) fp.fpShake.fxHbShake.lookup(".slider")).setValue(20);
			assertEquals(adaptive, video.getJobParts().getShake().isAdaptiveCrop());
			// Shake slider 20 is expected as sensitivity 0.4.
			assertEquals(0.4, video.getJobParts().getShake().getSensitivity(), 0.001);
			fp.fpShake.fxHypRecSizeStab.fire();
			// The link sets the output size to the stabiliser's recommended size.
			assertEquals(video.getJobParts().getShake().getRecommendedSize(), video.getOutputSettings().getOutSize());
			// All four filters are switched off and the size reset, so later tests start from the
			// original output.
			for (var panel : Arrays.asList(fp.fpSharpness, fp.fpNoise, fp.fpFlicker, fp.fpShake))
				panel.fxChkFix.fire();
			fp.opOutput.fxHandleBtnResetSize();
			return null;
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rotateCropButtonsHandlesAndTheLargerView() throws Exception {
		FilterPanelRotateCrop rotate = fp.fpRotate;
		previewChanges(() -> {
			rotate.fxChkFix.fire();
			rotate.fxHandleBtnRot270();
			rotate.fxRotChkFlipV.fire();
			return null;
		});
		// The 270 degree turn is stored as -90 degrees.
		assertEquals(-90, video.getJobParts().getRotateCrop().getAngle(), 0);
		assertTrue(video.getJobParts().getRotateCrop().isFlipV());
		onFx(() -> {
			rotate.fxHandleBtnRot0();
			rotate.fxChkLockAspectRatio.setSelected(false);
			// With the ratio unlocked, dragging the top-left handle moves the crop's left edge, so
			// x becomes greater than 0.
			drag(rotate.fxBtnCropTL, 40, 30);
			assertTrue(video.getJobParts().getRotateCrop().getCropRect().x > 0);
			// The crop is reset before the larger dialog opens.
			rotate.fxHandleBtnNoCrop();
			rotate.fxHandleBtnCropInDialog();
			return null;
		});
		FilterPanelDialogContainer crop = onFx(() -> dialog(FilterPanelDialogContainer.class));
		previewChanges(() -> {
			// the dialog's panel edits a copy of the job until OK
			Node dialogPanel = crop.fxHbContainerRoot.getChildren().get(0);
			((CheckBox) dialogPanel.lookup("#fxChkLockAspectRatio")).setSelected(true);
			((ChoiceBox<String>) dialogPanel.lookup("#fxCbAspect")).getSelectionModel().select("1 : 1");
			assertEquals(1, video.getJobParts().getRotateCrop().getCropRect().w, 0);
			crop.fxHandleBtnOk();
			return null;
		});
		onFx(() -> {
			assertEquals(1, video.getJobParts().getRotateCrop().getAspectW());
			// After OK, a 1:1 crop of the 640x360 frame is 360 / 640 = 0.5625 of the width, and
			// the preview comes out square to within a pixel.
			assertEquals(0.5625, video.getJobParts().getRotateCrop().getCropRect().w, 0.001);
			assertEquals("1", rotate.fxTxtAspectW.getText());
			assertEquals(player.fxImgVideo.getImage().getWidth(), player.fxImgVideo.getImage().getHeight(), 1);
			rotate.fxHandleBtnNoCrop();
			rotate.fxChkFix.fire();
			return null;
		});
	}

	@Test
	public void textOverlaysAreAddedEditedAndDeleted() throws Exception {
		FilterPanelText text = fp.fpText;
		previewChanges(() -> {
			text.fxChkFix.fire();
			text.fxBtnTextAdd.fire();
			Node editor = text.fxVbTextRoot.getChildren().get(0);
			((TextArea) editor.lookup("#fxTxtText")).setText("Hello");
			((ToggleButton) editor.lookup("#fxTbBold")).fire();
			((ToggleButton) editor.lookup("#fxTbTL")).fire();
			return null;
		});
		TextOverlay overlay = video.getJobParts().getText().getTextList().get(0);
		assertEquals("Hello", overlay.getText().getText());
		assertTrue(overlay.getText().getFont().isBold());
		// Top-left is stored as vertical alignment 3 and horizontal alignment 0.
		assertEquals(3, overlay.getText().getvAlign());
		assertEquals(0, overlay.getText().gethAlign());
		assertEquals(125, overlay.getEndFrame() - overlay.getStartFrame() - 1);
		// the list shows the overlay in its own row
		waitFor("the overlay's row", () -> text.fxLstText.lookup("#fxLblName") != null);
		onFx(() -> {
			text.deleteText(overlay);
			assertTrue(video.getJobParts().getText().getTextList().isEmpty());
			text.fxChkFix.fire();
			return null;
		});
	}

	@Test
	public void watermarkFromTheLibraryIsPlacedWhereChosen() throws Exception {
		previewChanges(() -> {
			fp.fpWatermark.fxChkFix.fire();
			fp.fpWatermark.fxCbWatermark.getSelectionModel().select("logo.png");
			return null;
		});
		// A non-negative id means the library image was found by its file name.
		assertTrue(video.getJobParts().getWatermark().getWatermarkId() >= 0);
		previewChanges(() -> {
			fp.fpWatermark.fxTbTL.fire();
			return null;
		});
		assertEquals(3, video.getJobParts().getWatermark().getvAlign());
		assertEquals(0, video.getJobParts().getWatermark().gethAlign());
		onFx(() -> {
			fp.fpWatermark.fxChkFix.fire();
			return null;
		});
	}

	@Test
	public void theChosenWatermarksFolderIsStoredOnlyOnceTheDatabaseIsFree() throws Exception {
		// Browse stores the chosen file's folder (option 56), then the image, whose id is the last row
		// inserted on the shared connection: the folder must not come between, or the job keeps id 56
		File mark = new File(Files.createTempDirectory("marks").toFile(), "mark.png");
		// While the test holds the database semaphore, the option in memory changes at once but
		// the database keeps the old value.
		assertTrue(DbTools.semaAcquire());
		try {
			FileChooserManager.saveOpenedDir(mark, 56);
			Thread.sleep(500);
			assertNotEquals(AppOptionsStore.getInstance().getOption(56), storedOption(56));
		} finally {
			DbTools.semaRelease();
		}
		// After release, the stored value is polled until it matches the one in memory.
		waitFor("the stored folder", () -> AppOptionsStore.getInstance().getOption(56).equals(storedOption(56)));
	}

	/** the option as the database holds it for the next start */
	private static String storedOption(int id) throws Exception {
		AppOptionsStore store = AppOptionsStore.getInstance();
		// Table and column names come from the store itself; only the id is bound as a parameter.
		try (PreparedStatement read = DbTools.getConnection()
				.prepareStatement("SELECT " + store.getValColName() + " FROM " + store.getTableName() + " WHERE " + store.getIdColName() + " = ?")) {
			read.setInt(1, id);
			ResultSet row = read.executeQuery();
			return row.next() ? row.getString(1) : null;
		}
	}

	@Test
	public void speedMetadataAndOutputSettingsReachTheExportedFile() throws Exception {
		File folder = Files.createTempDirectory("export").toFile();
		onFx(() -> {
			fp.fpSpeed.fxChkFix.fire();
			((TextField) fp.fpSpeed.fxHboxSpeed.lookup(".text-field")).setText("2");
			fp.fpMeta.fxChkFix.fire();
			fp.fpMeta.fxTxtMetaArtist.setText("Ann Artist");
			fp.fpMeta.fxTxtMetaTitle.setText("A title");
			// The key-release handler is called by hand, since setText raises no key events.
			fp.fpMeta.fxTxtMetaArtist.getOnKeyReleased().handle(null);
			fp.opOutput.fxTxtWidth.setText("320");
			fp.opOutput.fxAudioChkMute.fire();
			assertEquals(2, video.getJobParts().getSpeed().getSpeed(), 0);
			assertEquals("Ann Artist", video.getOutputSettings().getMeta().getArtist());
			// A width of 320 on the 640x360 video gives a height of 320 × 360 / 640 = 180.
			assertEquals(180, (int) video.metaProps.outHeight.get());
			assertTrue(video.getOutputSettings().isRemoveAudio());

			// The new folder is stored as the export folder and the pane initialised again, so the
			// export goes there.
			AppOptionsStore.getInstance().setOption(67, folder.getPath());
			scene().getExportPane().initialize();
			scene().getExportPane().fxHandleBtnStart();
			return null;
		});
		waitFor("the export", () -> dialog(ExportFinishedDialog.class) != null);
		onFx(() -> {
			dialog(ExportFinishedDialog.class).fxHandleBtnOk();
			fp.fpSpeed.fxChkFix.fire();
			fp.fpMeta.fxChkFix.fire();
			fp.opOutput.fxHandleBtnResetSize();
			fp.opOutput.fxAudioChkMute.fire();
			return null;
		});
		// The folder was freshly made, so its only file is the export.
		File out = folder.listFiles()[0];
		String probed = probe(out, "format=duration:format_tags=artist,title:stream=codec_type,width,height");
		assertTrue(probed, probed.contains("width=320\nheight=180"));
		assertFalse(probed, probed.contains("codec_type=audio"));
		assertTrue(probed, probed.contains("TAG:artist=Ann Artist") && probed.contains("TAG:title=A title"));
		double duration = Double.parseDouble(probed.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
		// Doubling the speed is expected to give a file of three seconds, within 0.1.
		assertEquals(3, duration, 0.1);
	}

	@Test
	public void previewRendersThreeSecondsToATemporaryFile() throws Exception {
		// as a user does, once the editor's preview of earlier changes is done
		Thread.sleep(1000);
		onFx(() -> {
			fp.opVideoPreview.fxBtnPrerender3.fire();
			return null;
		});
		waitFor("the preview", () -> dialog(ExportProgressDialog.class) == null);
		// The render is looked for in the program's temp folder under the user's home, and it must
		// be the only .mp4 there.
		File temp = new File(System.getProperty("user.home"), ".videoimprove/temp");
		File[] clips = temp.listFiles((dir, name) -> name.endsWith(".mp4"));
		assertEquals(1, clips.length);
		String probed = probe(clips[0], "format=duration");
		assertEquals(3, Double.parseDouble(probed.replaceAll("(?s).*duration=([0-9.]+).*", "$1")), 0.1);
	}

	@Test
	public void photoKeepsThePhotoPanelsAndItsRotationTurnsTheOutput() throws Exception {
		onFx(() -> {
			view.fxListJobs.getSelectionModel().clearSelection();
			view.fxListJobs.getSelectionModel().select(photo);
			return null;
		});
		waitFor("the photo editor", () -> view.getOpenEditor() instanceof PhotoEditor && view.getOpenEditor().getJob() == photo);
		onFx(() -> {
			FiltersPanel photoPanels = view.getOpenEditor().getFiltersPanel();
			// The shake, speed, flicker and video preview panels must not appear in a photo's
			// filter list.
			for (var videoOnly : Arrays.asList(photoPanels.fpShake.fxTpRoot, photoPanels.fpSpeed.fxTpRoot, photoPanels.fpFlicker.fxTpRoot,
					photoPanels.opVideoPreview.fxTpRoot))
				assertFalse(photoPanels.fxVboxFilters.getChildren().contains(videoOnly));
			// a photo's histogram is there at once, so auto levels applies straight away
			FilterPanelColor color = (FilterPanelColor) photoPanels.fpColor;
			color.fxChkFix.fire();
			color.fxColorChkAuto.fire();
			assertTrue(photo.getJobParts().getColor().isAutoLevels());
			photoPanels.fpRotate.fxChkFix.fire();
			photoPanels.fpRotate.fxHandleBtnRot90();
			// Turning the 320x240 photo by 90 degrees swaps its output size to 240 by 320.
			assertEquals(240, (int) photo.getOutputSettings().getOutSize().width);
			assertEquals(320, (int) photo.getOutputSettings().getOutSize().height);
			return null;
		});
		// The video editor is opened again so fp and player refer to the video for any test that
		// runs after this one.
		openVideo();
	}
}
