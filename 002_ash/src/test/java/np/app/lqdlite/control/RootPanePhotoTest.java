/*
 * Tests the fisheye photo tool: the class setup starts the program in its photo mode, drops one
 * JPEG built by ffmpeg with an ISO 400 EXIF tag, and waits until the editor holds its job. All
 * tests share that editor and job. The first checks the filter panel order and that the preview
 * keeps fitting the view as the window grows, then switches to full size and back. The export test
 * picks a camera profile, exports to a folder and checks the written JPG's size, EXIF value and
 * changed pixels. The settings test checks the language list and the stored choice.
 */
package np.app.lqdlite.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import np.app.fixflick.FxApp;
import np.app.fixflick.control.ExportFinishedDialog;
import np.app.fixflick.control.FiltersPanel;
import np.app.fixflick.control.PhotoPreview;
import np.app.lqdlite.LiteTestStart;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.op.opencv.CvTools;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.dialogs.AlertDialog;
import org.opencv.core.Core;
import org.opencv.core.Mat;

/**
 * The fisheye photo tool (RootPanePhoto with EffectFisheyePhoto): the photo editor with its
 * preview, the export with a camera profile, and the photo tool's languages.
 */
public class RootPanePhotoTest {

	/**
	 * Shared by all tests; its scene holds the filter panes, and the first test enlarges it.
	 */
	private static Stage stage;
	/**
	 * Kept so the export test can compare the written pixels with the input's.
	 */
	private static File photo;

	@BeforeClass
	public static void start() throws Exception {
		stage = LiteTestStart.start("fisheye-photo");
		photo = makePhoto();
		LiteJobs.drop(stage.getScene(), photo);
		LiteJobs.waitFor("the editor", () -> LiteJobs.rootPane().job != null, 30);
	}

	/** a test picture by ffmpeg, with an EXIF block holding ISO 400 */
	private static File makePhoto() throws Exception {
		File dir = Files.createTempDirectory("litephoto").toFile();
		File plain = new File(dir, "plain.jpg"), photo = new File(dir, "photo.jpg");
		// ffmpeg must be on the PATH; its test pattern at 1280x720, one frame, is the picture, and
		// an exit code other than 0 fails the setup.
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=1280x720", "-frames:v", "1", plain.getAbsolutePath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		TiffOutputSet exif = new TiffOutputSet();
		// The ISO tag is written into a new EXIF set, and the lossless rewrite copies plain.jpg
		// into photo.jpg with that set, leaving the picture data as it is.
		exif.getOrCreateExifDirectory().add(TiffOutputField.create(ExifTagConstants.EXIF_TAG_ISO, TiffConstants.DEFAULT_TIFF_BYTE_ORDER, Integer.valueOf(400)));
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(photo))) {
			new ExifRewriter().updateExifMetadataLossless(plain, out, exif);
		}
		return photo;
	}

	private static PhotoPreview preview() {
		// The cast assumes the photo mode's editor type.
		return ((PhotoEditorLite) LiteJobs.rootPane().editor).pPreview;
	}

	private static double shownWidth() {
		Image image = preview().fxImgPhoto.getImage();
		// Reads 0 until the preview has an image, so polls can run before the first render.
		return image == null ? 0 : image.getWidth();
	}

	/** the preview shows the filtered photo at the size that fits the view */
	private static boolean previewFitsTheView() {
		ImageView view = preview().fxImgPhoto;
		// fitIn gives the size of a 1280x720 picture inside the view's fit box; for a 640x640 box
		// that is 640x360, so the image must be 640 wide, within one pixel of rounding.
		return view.getImage() != null && Math.abs(view.getImage().getWidth() - CvTools.fitIn(1280, 720, view.getFitWidth(), view.getFitHeight()).width) <= 1;
	}

	@Test
	public void theFilteredPreviewFollowsTheViewsSizeAndZoomsToFullSize() throws Exception {
		// A one-element array, so the FX lambda can hand the width to the later wait.
		double[] fitWidth = new double[1];
		LiteTestStart.onFx(() -> {
			FiltersPanel filters = LiteJobs.rootPane().editor.getFiltersPanel();
			// The panes come in the order fisheye, colour, rotate, with fisheye opened and placed
			// in the stage's own scene.
			assertEquals(Arrays.<Node>asList(filters.fpFisheye.fxTpRoot, filters.fpColor.fxTpRoot, filters.fpRotate.fxTpRoot), filters.fxVboxFilters.getChildren());
			assertTrue(filters.fpFisheye.fxTpRoot.isExpanded());
			assertSame(stage.getScene(), filters.fpFisheye.fxTpRoot.getScene());
			return null;
		});
		// The width check above 100 skips the small fit box of the first layout passes.
		LiteJobs.waitFor("the preview fitted to the view", () -> previewFitsTheView() && preview().fxImgPhoto.getFitWidth() > 100, 20);
		LiteTestStart.onFx(() -> {
			fitWidth[0] = preview().fxImgPhoto.getFitWidth();
			// Growing the window enlarges the view; the wait below needs both a larger fit width
			// and an image refitted to it.
			stage.setWidth(stage.getWidth() + 300);
			stage.setHeight(stage.getHeight() + 200);
			return null;
		});
		LiteJobs.waitFor("the preview fitted to the larger view", () -> preview().fxImgPhoto.getFitWidth() > fitWidth[0] && previewFitsTheView(), 20);

		LiteTestStart.onFx(() -> {
			// At 100% the image is the full 1280 pixels, and its fit width is 1280 divided by the
			// UI scale; a scale of 2 gives 640.
			preview().fxRb100.fire();
			return null;
		});
		LiteJobs.waitFor("the full-size preview", () -> shownWidth() == 1280 && preview().fxImgPhoto.getFitWidth() == 1280 / FxApp.getApp().getUiScale(), 20);
		LiteTestStart.onFx(() -> {
			// Back to fit, so later tests see the preview in its starting mode.
			preview().fxRbFit.fire();
			return null;
		});
	}

	@Test
	public void exportWithACameraProfileWritesTheUndistortedJpgWithItsExif() throws Exception {
		File folder = Files.createTempDirectory("photoout").toFile();
		LiteTestStart.onFx(() -> {
			FiltersPanel filters = LiteJobs.rootPane().editor.getFiltersPanel();
			// The camera is chosen by its shown name; the job stores it as the id checked below.
			filters.fpFisheye.fxFisheyeCbCamera.getSelectionModel().select("Action camera Wide");
			assertEquals("actioncam", LiteJobs.rootPane().job.getJobParts().getFisheye().getCamera().getCamera());
			return null;
		});
		// With no file given, the export goes into the folder under the input's name, which is why
		// photo.jpg is read there.
		LitePanes.export(null, folder);
		LiteJobs.waitFor("the finished link", () -> LiteJobs.dialog(ExportFinishedDialog.class) != null, 60);
		LiteTestStart.onFx(() -> {
			LiteJobs.dialog(ExportFinishedDialog.class).fxHandleBtnOk();
			return null;
		});

		File out = new File(folder, "photo.jpg");
		// The written photo keeps the 1280x720 size.
		assertTrue(LitePanes.probe(out).startsWith("mjpeg,1280,720;"));
		JpegImageMetadata exif = (JpegImageMetadata) Sanselan.getMetadata(out);
		// The ISO 400 tag put into the input must reach the written file.
		assertEquals(400, exif.findEXIFValue(ExifTagConstants.EXIF_TAG_ISO).getIntValue());
		// The mean absolute difference of the first channel above 10 shows that the undistortion
		// changed the picture rather than copying it.
		Mat in = CvTools.loadImage(photo.getAbsolutePath()), written = CvTools.loadImage(out.getAbsolutePath()), diff = new Mat();
		Core.absdiff(in, written, diff);
		assertTrue(Core.mean(diff).val[0] > 10);
	}

	@Test
	public void theSettingsOfferSixLanguagesAndStoreTheChoice() throws Exception {
		LiteTestStart.onFx(() -> {
			// The settings button opens the SettingsPhoto dialog that the lookup below finds.
			LiteJobs.rootPane().getToolbar().fxBtnSettings.fire();
			SettingsPhoto settings = LiteJobs.dialog(SettingsPhoto.class);
			ListView<String> languages = settings.fxLstLang;
			// Automatic plus the six languages, in this order.
			assertEquals(List.of("Automatic", "Deutsch", "English", "Español", "Français", "Italiano", "Русский"), languages.getItems());
			languages.getSelectionModel().select("Français");
			// Selecting an entry stores its language code at once, without a separate save.
			assertEquals("fr", AppOptionsStore.getInstance().getOption(55));
			// The language change shows an alert, which is dismissed before the settings close.
			LiteJobs.dialog(AlertDialog.class).fxBtnOk.fire();
			settings.fxHandleBtnClose();
			return null;
		});
	}
}
