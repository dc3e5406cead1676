/*
 * Drives the HTML5 tool with a clip whose name contains spaces, '#', parentheses and a non-ASCII
 * letter. The export test turns on WebM and the poster and exports to a fresh folder through
 * LitePanes.export. It then checks the page, the finished dialog and each written file by ffprobe,
 * and that a second export writes video_1.html beside an unchanged video.html. The text-overlay
 * test adds one overlay, checks its row and its job entry, and removes it through the confirming
 * alert.
 */
package np.app.lqdlite.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import np.app.fixflick.control.Html5Pane;
import np.app.fixflick.control.filterpanels.FilterPanelText;
import np.app.lqdlite.LiteTestStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.fx.ImageLibrary;
import org.op.tools.fx.dialogs.AlertDialog;

/**
 * The HTML5 tool (RootPaneHtml5 with EffectHtml5): its page options, the export of the videos,
 * poster and video.html, and the text overlays.
 */
public class RootPaneHtml5Test {

	private static Stage stage;

	@BeforeClass
	public static void start() throws Exception {
		stage = LiteTestStart.start("html5");
		LiteJobs.drop(stage.getScene(), LiteTestStart.makeVideo("my clip #1 (ä).mp4", "160x120", 1, true));
		LiteJobs.waitFor("the editor", () -> LiteJobs.rootPane().job != null, 30);
	}

	private static Html5Pane html5Pane() {
		return ((RootPaneHtml5) LiteJobs.rootPane()).html5Pane;
	}

	@Test
	public void exportWritesThePageWithWebSafeVideosAndPosterAndASecondPageBesideIt() throws Exception {
		File folder = Files.createTempDirectory("html5").toFile();
		LiteTestStart.onFx(() -> {
			Html5Pane options = html5Pane();
			assertSame(((RootPaneHtml5) LiteJobs.rootPane()).fxHbH5Opts, options.fxVbCodecOpts.getParent());
			// Firing each checkbox toggles it, turning on WebM beside MP4 and the poster; the
			// expected page lists exactly these two sources and a poster.
			options.fxChkWebM.fire();
			options.fxChkPoster.fire();
			// a logo and the first version that plays one of the formats, per browser
			List<Node> row = options.fxHbBrowserLogos.getChildren();
			// Each browser adds a logo and a version label, 14 children in all; row 0 is the first
			// logo and row 13 the last label.
			assertEquals(14, row.size());
			assertSame(ImageLibrary.IMG_LOGO_ANDROID, ((ImageView) row.get(0)).getImage());
			assertEquals("3.1+", ((Label) row.get(13)).getText());
			return null;
		});

		// With no file and a folder given, the export writes into the folder and names the page
		// video.html.
		LitePanes.export(null, folder);
		LiteJobs.waitFor("the finished dialog", () -> LiteJobs.dialog(ExportFinishedDialogHtml5.class) != null, 60);

		File page = new File(folder, "video.html");
		String html = Files.readString(page.toPath());
		LiteTestStart.onFx(() -> {
			ExportFinishedDialogHtml5 finished = LiteJobs.dialog(ExportFinishedDialogHtml5.class);
			// The finished dialog links the folder and shows exactly the text of the written page.
			assertEquals(folder.getAbsolutePath(), finished.fxHyLink.getText());
			assertEquals(html, finished.fxTaHtml.getText());
			finished.fxHandleBtnOk();
			return null;
		});
		assertTrue(html.startsWith("<video width=\"160\" height=\"120\" controls=\"controls\" autoplay=\"autoplay\" preload=\"none\" poster=\"files/poster.jpg\" >"));
		// The file name is made web safe: spaces and '#' become '-', 'ä' becomes 'a', and
		// parentheses stay, so "my clip #1 (ä)" becomes "my-clip--1-(a)".
		assertTrue(html.contains("<source src=\"files/my-clip--1-(a).mp4\" type=\"video/mp4\"/>"));
		assertTrue(html.contains("<source src=\"files/my-clip--1-(a).webm\" type=\"video/webm\"/>"));
		File files = new File(folder, "files");
		// Each entry is a file name, a colon, then the stream summaries its probe must contain:
		// the video codec with its size, then the audio codec.
		for (String video : new String[] { "my-clip--1-(a).mp4:h264,160,120;aac;", "my-clip--1-(a).webm:vp8,160,120;vorbis;" }) {
			File file = new File(files, video.split(":")[0]);
			for (String stream : video.split(":")[1].split(";")) assertTrue(LitePanes.probe(file).contains(stream + ";"));
			// Each video keeps the clip's one-second length, within 0.1 s.
			assertEquals(1, LitePanes.duration(file), 0.1);
		}
		assertTrue(LitePanes.probe(new File(files, "poster.jpg")).startsWith("mjpeg,160,120;"));
		// Only files and video.html remain in the folder, so no leftover work files are allowed.
		assertEquals(List.of("files", "video.html"), List.of(folder.list()).stream().sorted().toList());

		// A second export into the same folder must not overwrite the page: video.html stays as it
		// was, and the new page gets the suffix _1 with the same HTML.
		LitePanes.export(null, folder);
		LiteJobs.waitFor("the second finished dialog", () -> LiteJobs.dialog(ExportFinishedDialogHtml5.class) != null, 60);
		LiteTestStart.onFx(() -> {
			LiteJobs.dialog(ExportFinishedDialogHtml5.class).fxHandleBtnOk();
			return null;
		});
		assertEquals(html, Files.readString(page.toPath()));
		assertEquals(html, Files.readString(new File(folder, "video_1.html").toPath()));
	}

	/** the name label of the shown rows of the text panel's list */
	private static List<Label> textRows(FilterPanelText panel) {
		// lookupAll also returns cells the list keeps empty or off the scene, so only labels that
		// have text and a scene count as shown rows.
		List<Label> names = new ArrayList<>();
		for (Node n : panel.fxLstText.lookupAll("#fxLblName"))
			if (((Label) n).getText().length() > 0 && n.getScene() != null) names.add((Label) n);
		return names;
	}

	@Test
	public void aTextOverlayIsListedAndRemovedAfterTheQuestion() throws Exception {
		FilterPanelText panel = LiteJobs.rootPane().editor.getFiltersPanel().fpText;
		LiteTestStart.onFx(() -> {
			panel.fxChkFix.fire();
			panel.fxBtnTextAdd.fire();
			((TextArea) panel.fxVbTextRoot.lookup("#fxTxtText")).setText("Hello");
			return null;
		});
		// The row appears only once the list refreshes, so the count is polled.
		LiteJobs.waitFor("the listed text", () -> textRows(panel).size() == 1, 10);
		LiteTestStart.onFx(() -> {
			Label name = textRows(panel).get(0);
			// The row shows the overlay's start, its end and its text, separated by dashes.
			assertEquals("0s.000ms - 5s.040ms - Hello", name.getText());
			assertEquals("Hello", LiteJobs.rootPane().job.getJobParts().getText().getTextList().get(0).getText().getText());
			((Label) name.getParent().lookup("#fxLblRemove")).getOnMouseClicked().handle(null);
			return null;
		});
		LiteJobs.waitFor("the question", () -> LiteJobs.dialog(AlertDialog.class) != null, 10);
		LiteTestStart.onFx(() -> {
			LiteJobs.dialog(AlertDialog.class).fxBtnOk.fire();
			assertTrue(LiteJobs.rootPane().job.getJobParts().getText().getTextList().isEmpty());
			assertTrue(panel.fxLstText.getItems().isEmpty());
			// Once the list is empty, the first child of the text editor area is disabled.
			assertTrue(panel.fxVbTextRoot.getChildren().get(0).isDisabled());
			return null;
		});
	}
}
