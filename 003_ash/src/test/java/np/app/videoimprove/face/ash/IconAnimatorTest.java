/*
 * Drives the icon animator's user interface through its root pane: photos are opened or dropped as
 * projects, and a project is edited in the icon editor, exported and restored from the saved list.
 * icon() writes a generated bitmap into a fresh temp folder. openProject() opens it and polls
 * until the editor and its three panels are ready. panel(), panelCheckBox() and projects() reach
 * controls by index and id, and mouse() builds synthetic clicks. Every read or change of controls
 * goes through onFx, and asynchronous results are polled with waitFor. IconAnimatorExportTest
 * reuses these static helpers.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.dialog;
import static np.app.videoimprove.face.ash.ViJobs.fire;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import np.app.fixflick.apps.ec.RootSceneEcg;
import np.app.fixflick.apps.ia.RootPaneIa;
import np.app.fixflick.control.IconAnimatorPreview;
import np.app.fixflick.control.IconEditor;
import np.app.fixflick.control.JobImportErrorDialog;
import np.app.fixflick.db.JobPersistor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.MiscDataStore;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartAnimate;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * The icon animator (face AppIaFaceash) started behind the licence check: photos become projects,
 * a project opens in the icon editor and is exported; the list comes back at the next start.
 */
public class IconAnimatorTest {

	/**
	 * OpenCV scalars are in BGR order, so (0, 0, 255) is red.
	 */
	static final Scalar RED = new Scalar(0, 0, 255), BLUE = new Scalar(255, 0, 0);

	@BeforeClass
	public static void start() throws Exception {
		ViTestStart.start("np.app.videoimprove.face.ash.AppIaFaceash");
	}

	static RootPaneIa pane() {
		// Casts the scene's root pane, which holds this face's controls and editor.
		return (RootPaneIa) ((RootSceneEcg) scene()).getRp();
	}

	/** an icon made with OpenCV: a square of one colour on another, 96x96 */
	static File icon(String name, Scalar background, Scalar square) throws Exception {
		// A new temp folder per icon keeps names from clashing and leaves each folder holding only
		// that project's outputs.
		File file = new File(Files.createTempDirectory("iaicon").toFile(), name);
		Mat mat = new Mat(96, 96, CvType.CV_8UC3, background);
		// Thickness -1 fills the rectangle; from 24 to 71 inclusive gives a centred 48-pixel
		// square, which contains the pixel that centre() reads.
		Imgproc.rectangle(mat, new Point(24, 24), new Point(71, 71), square, -1);
		Imgcodecs.imwrite(file.getPath(), mat);
		return file;
	}

	/** opens the icon as a new project and waits for the icon editor with the palette computed behind the progress dialog */
	static IconEditor openProject(File icon) throws Exception {
		ViJobs.open(icon);
		// The wait requires an editor for this very file, its initialisation finished and all
		// three panels present, since later code indexes panels 0 to 2.
		waitFor("the icon editor", () -> pane().getActiveEditor() instanceof IconEditor && pane().getActiveEditor().getJob().getInputFile().getFileName().equals(icon.getPath())
				&& pane().getActiveEditor().isInitFinished() && pane().fxVboxFilters.getChildren().size() == 3);
		IconEditor editor = onFx(() -> (IconEditor) pane().getActiveEditor());
		// the analysis ran to its end while the dialog showed its progress, and no error on the way
		// reached the program's uncaught-error handler (which takes itself out as it shows one)
		assertNotNull(editor.getJob().getJobParts().getColorMap().getMatColorComposition());
		assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
		return editor;
	}

	/** the left panels of the open project: palette, animate, output */
	static TitledPane panel(int i) {
		return (TitledPane) pane().fxVboxFilters.getChildren().get(i);
	}

	static CheckBox panelCheckBox(int i) {
		// Each panel's on/off box has the id fxChkFix; lookup returns the first match within that
		// panel.
		return (CheckBox) panel(i).lookup("#fxChkFix");
	}

	static ListView<?> projects() {
		return (ListView<?>) scene().lookup("#fxListJobs");
	}

	static List<String> projectFiles() {
		return projects().getItems().stream().map(job -> ((Job) job).getInputFile().getFileName()).collect(Collectors.toList());
	}

	@Test
	public void droppedOrOpenedPhotosBecomeProjectsAndAClipIsRefused() throws Exception {
		File first = icon("first.bmp", RED, BLUE);
		File second = icon("second.bmp", BLUE, RED);
		File clip = ViTestStart.makeVideo("clip.mp4", "160x120", 1, false);
		// the first project opens at once
		openProject(first);
		// Both files go in one drop: the photo becomes a project, and the clip is listed by path
		// in the import error dialog.
		ViJobs.drop(second, clip);
		waitFor("the refused clip", () -> dialog(JobImportErrorDialog.class) != null);
		onFx(() -> {
			assertTrue(projectFiles().containsAll(List.of(first.getPath(), second.getPath())));
			assertFalse(projectFiles().contains(clip.getPath()));
			assertEquals(List.of(clip.getPath()), dialog(JobImportErrorDialog.class).fxLstError.getItems());
			dialog(JobImportErrorDialog.class).fxHandleBtnOk();
			return null;
		});
		// Once the dialog is closed, the dropped photo must become the active project.
		waitFor("the dropped project", () -> pane().getActiveEditor().getJob().getInputFile().getFileName().equals(second.getPath()));
	}

	@Test
	public void theIconEditorRecoloursPicksTheBackgroundAnimatesCropsAndZooms() throws Exception {
		IconEditor editor = openProject(icon("edit.bmp", RED, BLUE));
		Job job = editor.getJob();
		IconAnimatorPreview preview = editor.getPreview();
		// palette: the two colours of the photo, each with the colour that replaces it
		List<ColorPicker> out = onFx(() -> ((GridPane) ((VBox) panel(0).lookup("#fxVbRoot")).getChildren().get(0)).getChildren().stream()
				.filter(n -> n instanceof ColorPicker && GridPane.getColumnIndex(n) == 2).map(n -> (ColorPicker) n).collect(Collectors.toList()));
		assertEquals(2, out.size());
		fire(panelCheckBox(0));
		// The palette is switched on first, then the blue square's replacement is set to lime and
		// the preview centre must follow.
		waitFor("the square in the preview", () -> Color.BLUE.equals(centre(preview)));
		onFx(() -> {
			for (ColorPicker picker : out)
				if (Color.BLUE.equals(picker.getValue())) picker.setValue(Color.LIME);
			return null;
		});
		waitFor("the recoloured preview", () -> Color.LIME.equals(centre(preview)));

		// the background colour, picked in the preview
		onFx(() -> {
			((ButtonBase) panel(0).lookup(".button")).fire();
			// The first button in the palette panel starts the pick; the click lands on the centre
			// of the preview image in scene coordinates, which is lime by now.
			Point2D point = preview.fxImgPhoto.localToScene(preview.fxImgPhoto.getBoundsInLocal().getWidth() / 2, preview.fxImgPhoto.getBoundsInLocal().getHeight() / 2);
			preview.fxImgPhoto.fireEvent(mouse(MouseEvent.MOUSE_MOVED, point));
			preview.fxImgPhoto.fireEvent(mouse(MouseEvent.MOUSE_CLICKED, point));
			return null;
		});
		waitFor("the picked background", () -> Color.LIME.equals(job.getJobParts().getColorMap().getBackgroundColor()));

		// animation: a preset, its speed, loops and the canvas, played in the preview
		fire(panelCheckBox(1));
		onFx(() -> {
			Label zoomIn = (Label) panel(1).lookupAll(".label").stream().filter(n -> "Zoom In".equals(n.getUserData())).findFirst().get();
			((Slider) panel(1).lookup("#fxHbSpeed").lookup(".slider")).setValue(2);
			((CheckBox) panel(1).lookup("#fxChkLoop")).setSelected(true);
			((CheckBox) panel(1).lookup("#fxChkLoopForever")).setSelected(false);
			((TextField) panel(1).lookup("#fxTxtLoopCount")).setText("3");
			((CheckBox) panel(1).lookup("#fxChkExtendCanvas")).fire();
			// fire() toggles the extend-canvas box, and the assertions below expect the canvas not
			// extended; clicking the preset marks its label with the id "selectedlabel".
			zoomIn.getOnMouseClicked().handle(mouse(MouseEvent.MOUSE_CLICKED, Point2D.ZERO));
			assertEquals("selectedlabel", zoomIn.getId());
			return null;
		});
		JobPartAnimate animate = job.getJobParts().getAnimate();
		onFx(() -> {
			assertEquals("Zoom In", animate.getPresetName());
			assertEquals(2, animate.getSpeed(), 0);
			assertEquals(3, job.getOutputSettings().getLoopCount());
			assertFalse(animate.isExtendCanvas());
			assertTrue(preview.isPlayingAnimation());
			return null;
		});
		// With 3 loops rather than forever, the preview's playing stops on its own.
		waitFor("the end of the animation", () -> !preview.isPlayingAnimation());
		// the final delay, typed as the last edit, reaches the job
		onFx(() -> {
			((TextField) panel(1).lookup("#fxTxtFinalDelay")).setText("500");
			// Setting the text on the FX thread updates the job within the same call.
			assertEquals(500, job.getOutputSettings().getFinalDelayMs());
			return null;
		});

		// zoom 200 % and crop
		fire(preview.fxRb200);
		// At 200 % the 96-pixel icon fits 192 pixels wide.
		waitFor("200 %", () -> preview.fxImgPhoto.getFitWidth() == 192);
		fire(preview.fxBtnCrop);
		onFx(() -> {
			assertTrue(job.getJobParts().getRotateCrop().isEnabled());
			return null;
		});
	}

	@Test
	public void theAnimateCheckboxSwitchesCodecAndOutputPanel() throws Exception {
		IconEditor editor = openProject(icon("switch.bmp", BLUE, RED));
		Job job = editor.getJob();
		// Without animation the output panel offers still formats and the codec is not a motion
		// format; switching animation on selects GIF, and switching it off restores the still
		// panel.
		waitFor("the single-image panel", () -> panel(2).lookup("#fxTbPng") != null && !job.getOutputSettings().getOutCodec().isMotionFormat());
		fire(panelCheckBox(1));
		waitFor("the animation panel", () -> panel(2).lookup("#fxTbGif") != null);
		onFx(() -> {
			assertEquals("GIF", job.getOutputSettings().getOutCodec().getDisplayName());
			assertTrue(((ToggleButton) panel(2).lookup("#fxTbGif")).isSelected());
			return null;
		});
		fire(panelCheckBox(1));
		waitFor("the single-image panel", () -> panel(2).lookup("#fxTbPng") != null && !job.getOutputSettings().getOutCodec().isMotionFormat());
	}

	@Test
	public void closingTheProjectShowsTheDropAreaAndClosingTheProgramDoesNotThrow() throws Exception {
		openProject(icon("close.bmp", RED, BLUE));
		onFx(() -> {
			((ButtonBase) pane().fxSplit.lookupAll(".button").stream().filter(n -> n instanceof Button && ((Button) n).getText().equals(JavaApplication.getLabel("closeproject")))
					.findFirst().get()).fire();
			assertFalse(pane().fxSplit.isVisible());
			assertTrue(pane().fxVboxDragHere.isVisible());
			// The closing-the-program part of this test is this disposePlayers() call.
			scene().disposePlayers();
			return null;
		});
	}

	@Test
	public void theOpenProjectIsExportedAsPngAndJpgInTheSizeSet() throws Exception {
		File icon = icon("export.bmp", RED, BLUE);
		Job job = openProject(icon).getJob();
		// The width is typed again before each format, and each file is written beside the icon as
		// export.png and export.jpg.
		for (String format : new String[] { "Png", "Jpg" }) {
			onFx(() -> {
				((TextField) panel(2).lookup("#fxTxtWidth")).setText("48");
				return null;
			});
			File file = IconAnimatorExportTest.export(job, "fxTb" + format);
			assertEquals(new File(icon.getParent(), "export." + format.toLowerCase()), file);
			// Read back with OpenCV to check that the written size is 48 by 48.
			Mat written = Imgcodecs.imread(file.getPath());
			assertEquals(48, written.width());
			assertEquals(48, written.height());
		}
	}

	@Test
	public void theProjectsListComesBackAtTheNextStart() throws Exception {
		File one = icon("one.bmp", RED, BLUE), two = icon("two.bmp", BLUE, RED);
		ViJobs.open(one);
		ViJobs.open(two);
		List<String> saved = onFx(() -> projectFiles());
		// The stored option holds the same paths in the same order as the list.
		assertArrayEquals(saved.toArray(), MiscDataStore.getInstance().getOptionAsArray(12300));
		onFx(() -> {
			// as a new start: an empty list, restored from the saved one
			JobPersistor.getInstance().setSaveFilesList(false);
			projects().getItems().clear();
			// The list gets an empty array, and the wait below expects the saved paths back in
			// their saved order.
			scene().loadFilesList(new String[0]);
			return null;
		});
		waitFor("the restored list", () -> projectFiles().equals(saved));
	}

	static Color centre(IconAnimatorPreview preview) {
		// Null while no image is loaded, so callers that wait keep polling; (48, 48) lies inside
		// the square.
		if (preview.fxImgPhoto.getImage() == null) return null;
		return preview.fxImgPhoto.getImage().getPixelReader().getColor(48, 48);
	}

	static MouseEvent mouse(EventType<MouseEvent> type, Point2D inScene) {
		// A primary-button event with click count 1, screen coordinates 0, no modifier keys and no
		// pick result.
		return new MouseEvent(type, inScene.getX(), inScene.getY(), 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null);
	}
}
