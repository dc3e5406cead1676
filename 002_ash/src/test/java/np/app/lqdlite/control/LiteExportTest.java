package np.app.lqdlite.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javafx.stage.Stage;

import np.app.fixflick.FxApp;
import np.app.fixflick.apps.lite.RootSceneLite;
import np.app.fixflick.control.ExportFinishedDialog;
import np.app.fixflick.control.ExportProgressDialog;
import np.app.fixflick.control.VideoEditor;
import np.app.lqdlite.LiteTestStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.fx.dialogs.AlertDialog;
import org.op.tools.os.OsTools;
import org.op.tools.threading.pipeline.PipelineProcessor;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;

/**
 * The deflicker tool's preview and export: the rendered preview clip, the exported file with its
 * progress and finished link, cancel, and the question before files are overwritten.
 */
public class LiteExportTest {

	private static Stage stage;

	@BeforeClass
	public static void start() throws Exception {
		stage = LiteTestStart.start(null);
	}

	private static void open(File file) throws Exception {
		LiteTestStart.onFx(() -> {
			((RootSceneLite) stage.getScene()).createJobs(List.of(file));
			return null;
		});
		LiteJobs.waitFor("the editor", () -> LiteJobs.rootPane().job != null && LiteJobs.rootPane().job.getInputFile().getFileName().equals(file.getAbsolutePath()), 30);
		// as a user sees it: the player has shown its first frame
		LiteJobs.waitFor("the first frame", () -> LiteJobs.rootPane().editor.getPlayer().getImageView().getImage() != null, 30);
		Thread.sleep(1000);
	}

	/** the streams ("video,width,height", "audio") and the duration of a video, by ffprobe, each followed by ';' */
	private static String probe(File file) throws Exception {
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type,width,height", "-of", "csv=p=0", file.getAbsolutePath()).start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;) out.append(line).append(';');
		}
		p.waitFor();
		return out.toString();
	}

	@Test
	public void previewRendersThreeSecondsFromThePlayerPosition() throws Exception {
		open(LiteTestStart.makeVideo("preview.mp4", "160x120", 4, false));
		File temp = new File(OsTools.getWritableDir(FxApp.getApp().getAppDesc().folderName), "temp");
		LiteTestStart.onFx(() -> {
			assertTrue(LiteJobs.rootPane().fxHboxBottom.getChildren().contains(LiteJobs.rootPane().editor.getFiltersPanel().opVideoPreview.fxBtnPrerender3));
			LiteJobs.rootPane().editor.getFiltersPanel().opVideoPreview.fxBtnPrerender3.fire();
			return null;
		});
		LiteJobs.waitFor("the preview dialog", () -> LiteJobs.dialog(ExportProgressDialog.class) != null, 10);
		LiteJobs.waitFor("the rendered preview", () -> LiteJobs.dialog(ExportProgressDialog.class) == null, 60);

		File[] clips = temp.listFiles((dir, name) -> name.endsWith(".mp4"));
		assertEquals(1, clips.length);
		assertEquals(3, LitePanes.duration(clips[0]), 0.2);
		assertNull(LiteJobs.dialog(ExportFinishedDialog.class));
	}

	@Test
	public void exportWritesTheFileShowsProgressAndLinksTheResult() throws Exception {
		open(LiteTestStart.makeVideo("clip.mp4", "160x120", 4, true));
		File out = new File(Files.createTempDirectory("export").toFile(), "result.mp4");
		LitePanes.export(out, null);
		LiteJobs.waitFor("the remaining time", () -> {
			ExportProgressDialog progress = LiteJobs.dialog(ExportProgressDialog.class);
			return progress != null && progress.fxLblRemaining.getText().contains("(clip.mp4)");
		}, 30);
		LiteJobs.waitFor("the finished link", () -> LiteJobs.dialog(ExportFinishedDialog.class) != null, 60);

		LiteTestStart.onFx(() -> {
			ExportFinishedDialog finished = LiteJobs.dialog(ExportFinishedDialog.class);
			assertEquals(out.getAbsolutePath(), finished.fxHyLink.getText());
			finished.fxHandleBtnOk();
			return null;
		});
		List<String> streams = List.of(probe(out).split(";"));
		assertTrue(streams.contains("video,160,120"));
		assertTrue(streams.contains("audio"));
		assertEquals(4, LitePanes.duration(out), 0.1);
	}

	@Test
	public void cancelStopsTheExportAndRemovesItsFile() throws Exception {
		File out = new File(Files.createTempDirectory("cancel").toFile(), "cancelled.mp4");
		open(LiteTestStart.makeVideo("long.mp4", "640x480", 30, false));
		LitePanes.export(out, null);
		LiteJobs.waitFor("progress", () -> LiteJobs.dialog(ExportProgressDialog.class).fxProgressBarCurrent.getProgress() > 0.05 && out.exists(), 60);
		LiteTestStart.onFx(() -> {
			LiteJobs.dialog(ExportProgressDialog.class).fxBtnCancel.fire();
			return null;
		});
		LiteJobs.waitFor("the closed dialog", () -> LiteJobs.dialog(ExportProgressDialog.class) == null, 60);
		// no new try after the cancel writes the file again
		Thread.sleep(8000);
		assertFalse(out.exists());
		assertNull(LiteJobs.dialog(ExportFinishedDialog.class));
	}

	@Test
	public void cancelPressedAsTheExportStartsWritesNoFile() throws Exception {
		File out = new File(Files.createTempDirectory("early").toFile(), "early.mp4");
		open(LiteTestStart.makeVideo("early.mp4", "160x120", 2, false));
		LitePanes.export(out, null);
		LiteTestStart.onFx(() -> {
			LiteJobs.dialog(ExportProgressDialog.class).fxBtnCancel.fire();
			return null;
		});
		LiteJobs.waitFor("the closed dialog", () -> LiteJobs.dialog(ExportProgressDialog.class) == null, 60);
		assertFalse(out.exists());
	}

	@Test
	public void anExistingFileIsOverwrittenOnYesAndKeptOnNo() throws Exception {
		open(LiteTestStart.makeVideo("sections.mp4", "160x120", 2, false));
		// two sections exported one by one go to a folder
		LiteTestStart.onFx(() -> {
			VideoEditor editor = (VideoEditor) LiteJobs.rootPane().editor;
			editor.fxHandleBtnAddSection();
			editor.fxRbSectIndividual.fire();
			return null;
		});
		File folder = Files.createTempDirectory("folder").toFile();
		File existing = new File(folder, "sections Section_1.mp4");
		Files.writeString(existing.toPath(), "old");

		for (boolean yes : new boolean[] { true, false }) {
			LitePanes.export(null, folder);
			LiteJobs.waitFor("the overwrite question", () -> LiteJobs.dialog(AlertDialog.class) != null, 10);
			LiteTestStart.onFx(() -> {
				AlertDialog question = LiteJobs.dialog(AlertDialog.class);
				assertTrue(question.fxLblMessage.getText().contains(existing.getAbsolutePath()));
				(yes ? question.fxBtnYes : question.fxBtnNo).fire();
				return null;
			});
			LiteJobs.waitFor("the finished link", () -> LiteJobs.dialog(ExportFinishedDialog.class) != null, 60);
			LiteTestStart.onFx(() -> {
				LiteJobs.dialog(ExportFinishedDialog.class).fxHandleBtnOk();
				return null;
			});
		}
		// Yes wrote over the old file, No wrote beside the files
		assertEquals(2, LitePanes.duration(existing), 0.1);
		assertEquals(Set.of("sections Section_1.mp4", "sections Section_2.mp4", "sections Section_1_1.mp4", "sections Section_2_1.mp4"), Set.of(folder.list()));
	}

	@Test
	public void aFaultThatTheCancelCausesIsNoError() throws Exception {
		CountDownLatch cancelling = new CountDownLatch(1), faulted = new CountDownLatch(1);
		// a stage like the writer: its cancel closes what its running element writes to
		QueueProcessor writer = new QueueProcessor(null) {
			@Override
			protected Throwable process(QueueElement element) {
				try {
					cancelling.await();
					return new IOException("Stream closed");
				} catch (InterruptedException e) {
					return e;
				} finally {
					faulted.countDown();
				}
			}

			@Override
			public void cancel(Exception e) {
				cancelling.countDown();
				try {
					faulted.await();
					Thread.sleep(100);
				} catch (InterruptedException ignored) {
				}
				super.cancel(e);
			}

			@Override
			protected String getThreadPoolName() {
				return "cancelled writer";
			}

			@Override
			protected void finishProcessing() {
			}

			@Override
			protected int getNrOfThreads() {
				return 1;
			}
		};
		PipelineProcessor pipeline = new PipelineProcessor();
		List<Exception> causes = new CopyOnWriteArrayList<>();
		pipeline.observersCancelCause.add(causes::add);
		pipeline.setProcessors(new ArrayList<>(List.of(writer)));
		pipeline.begin();
		Thread.sleep(200);
		pipeline.cancel();
		Thread.sleep(300);
		assertEquals(List.of(), causes);
	}
}
