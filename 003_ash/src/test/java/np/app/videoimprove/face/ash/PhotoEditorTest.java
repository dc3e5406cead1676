/*
 * Checks the photo editor of the Advanced list. It opens an 800x600 photo, selects tab index 1 and
 * waits for a PhotoEditor. The zoom radio buttons are checked through the fit size of the preview
 * image. Then an effect is applied and the preview check box toggled, with the colour at one fixed
 * spot compared each time. Last, an image observer is registered and a move and a click are fired
 * at that same spot. X and Y are fractions used in the photo, in the shown image and for the mouse
 * point, so all three refer to the same place whatever the zoom.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.fire;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import np.app.fixflick.control.IImageDataProvider;
import np.app.fixflick.control.JobsViewAdvanced;
import np.app.fixflick.control.PhotoEditor;
import np.app.fixflick.control.PhotoPreview;

import org.junit.Test;
import org.op.opencv.CvTools;
import org.opencv.core.Mat;

/**
 * The photo editor of the Advanced list: zoom, the filter preview and the pixels under the pointer
 * that the colour pickers take.
 */
public class PhotoEditorTest {

	@Test
	public void previewZoomsShowsFiltersOnRequestAndSamplesThePixelUnderThePointer() throws Exception {
		ViTestStart.start();
		File photo = ViJobs.makePhoto("photo.jpg", "800x600");
		ViJobs.open(photo);
		JobsViewAdvanced view = onFx(() -> {
			scene().getViewTabs().fxTabPane.getSelectionModel().select(1);
			return scene().getViewTabs().getAdvancedView();
		});
		waitFor("the editor", () -> view.getOpenEditor() instanceof PhotoEditor);
		PhotoEditor editor = onFx(() -> (PhotoEditor) view.getOpenEditor());
		PhotoPreview preview = editor.pPreview;

		fire(preview.fxRb200);
		// 200 % doubles 800x600 to 1600x1200. 100 % is the photo's own size.
		waitFor("200 %", () -> preview.fxImgPhoto.getFitWidth() == 1600 && preview.fxImgPhoto.getFitHeight() == 1200);
		fire(preview.fxRb100);
		waitFor("100 %", () -> preview.fxImgPhoto.getFitWidth() == 800 && preview.fxImgPhoto.getFitHeight() == 600);
		fire(preview.fxRbFill);
		// Fill matches the scroll pane's height. Fit, below, matches its width minus 5.
		waitFor("filling", () -> preview.fxImgPhoto.getFitHeight() == preview.fxScrollPane.getHeight());
		fire(preview.fxRbFit);
		waitFor("fitting", () -> preview.fxImgPhoto.getFitWidth() == preview.fxScrollPane.getWidth() - 5);

		// a point inside a bar of the test picture, in the photo and as the preview shows it
		Mat mat = CvTools.loadImage(photo.getPath());
		// Mat.get takes the row then the column: row 0.33*600 = 198, column 0.35*800 = 280.
		// OpenCV's channel order is blue, green, red, so it is reversed for Color.rgb.
		double[] bgr = mat.get((int) (Y * 600), (int) (X * 800));
		Color original = Color.rgb((int) bgr[2], (int) bgr[1], (int) bgr[0]);
		onFx(() -> {
			editor.getJob().getJobParts().getEffect().setEffectName("Piano");
			editor.getJob().getJobParts().getEffect().setEnabled(true);
			// Redraws the current frame with the newly enabled effect.
			editor.updateFilterCacheAndShowCurrentFrame();
			return null;
		});
		// Polls until the shown pixel differs from the original by more than near's tolerance.
		waitFor("the filtered preview", () -> !near(shown(preview.fxImgPhoto.getImage()), original));
		// Toggling the preview check box brings back the unfiltered pixel.
		fire(preview.fxChkPreview);
		waitFor("the original", () -> near(shown(preview.fxImgPhoto.getImage()), original));

		List<Color> samples = new ArrayList<>();
		List<String> confirmed = new ArrayList<>();
		onFx(() -> {
			preview.addImageDataObserver(new IImageDataProvider.ImageObserver() {
				@Override
				public void setImage(Image image, int x, int y) {
					// Records pixel (2,2) of each image handed to the observer.
					samples.add(image.getPixelReader().getColor(2, 2));
				}

				@Override
				public void confirm() {
					confirmed.add("picked");
				}
			});
			// The point is the same fraction of the view's local bounds, converted to scene
			// coordinates, which is what these MouseEvent coordinates are.
			Point2D point = preview.fxImgPhoto.localToScene(X * preview.fxImgPhoto.getBoundsInLocal().getWidth(),
					Y * preview.fxImgPhoto.getBoundsInLocal().getHeight());
			preview.fxImgPhoto.fireEvent(mouse(MouseEvent.MOUSE_MOVED, point));
			preview.fxImgPhoto.fireEvent(mouse(MouseEvent.MOUSE_CLICKED, point));
			return null;
		});
		// The move and the click together give exactly one sample and one confirm.
		assertEquals(1, samples.size());
		assertTrue(near(samples.get(0), original));
		assertEquals(List.of("picked"), confirmed);
	}

	/**
	 * Picked to land inside a bar of the test picture, as the comment above the Mat load says.
	 */
	private static final double X = 0.35, Y = 0.33;

	private static Color shown(Image image) {
		// Scales the fractions to whatever size the shown image has.
		return image.getPixelReader().getColor((int) (X * image.getWidth()), (int) (Y * image.getHeight()));
	}

	private static boolean near(Color a, Color b) {
		// Sums the absolute channel differences, each on a 0 to 1 scale. For example, three
		// channels each 0.03 apart give 0.09, which counts as near.
		return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen()) + Math.abs(a.getBlue() - b.getBlue()) < 0.1;
	}

	private static MouseEvent mouse(EventType<MouseEvent> type, Point2D inScene) {
		// A primary single click at the given scene point, with still-since-press set, no modifier
		// keys and screen coordinates of 0.
		return new MouseEvent(type, inScene.getX(), inScene.getY(), 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null);
	}
}
