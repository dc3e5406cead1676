package np.app.lqdlite.control;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import np.app.lqdlite.LiteTestStart;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.job.JobTools;

/**
 * What the tests of the HTML5, merge, photo and layout panes share beside LiteJobs: the export
 * behind the save chooser, a look at the written media, and a music file.
 */
class LitePanes {

	/** RootPane.fxHandleBtnExport once its chooser has answered with a file, or a folder */
	static void export(File file, File folder) throws Exception {
		LiteTestStart.onFx(() -> {
			RootPane rootPane = LiteJobs.rootPane();
			// An explicit file wins. The folder is used only when the file is null, so one of the
			// two must be non-null.
			if (file != null) rootPane.job.getOutputSettings().setExplicitOutputFile(file.getAbsolutePath());
			else rootPane.job.getOutputSettings().setOutputFolder(folder.getAbsolutePath());
			FxRootControl dlgFxml = FxTools.load(AppFace.get().getFxml("ExportProgressLite"));
			ExportProgressDialogLite dlg = (ExportProgressDialogLite) dlgFxml.controller;
			// The folder reaches the dialog only in the folder case. With a file, it gets null.
			dlg.setJobs(JobTools.getJobsMap(List.of(rootPane.job)), folder == null ? null : folder.getAbsolutePath());
			// Read by reflection: renaming the field in RootPane fails here at run time with
			// NoSuchFieldException.
			Field effect = RootPane.class.getDeclaredField("effect");
			effect.setAccessible(true);
			dlg.setEffect((EffectBase) effect.get(rootPane));
			rootPane.additionalExportProgDialogInit(dlg);
			dlg.show(dlgFxml, JavaApplication.getLabel("export"), false);
			return null;
		});
	}

	/** "codec,width,height" of each stream, then the duration, by ffprobe: "h264,160,120;aac;1.000000;" */
	static String probe(File file) throws Exception {
		// ffprobe must be on the PATH. "csv=p=0" prints the bare values, one line per stream and
		// one for the format.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width,height:format=duration", "-of", "csv=p=0",
				file.getAbsolutePath()).start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			// Strips trailing commas so an audio line "aac,," reads "aac", giving
			// "h264,160,120;aac;1.000000;".
			for (String line; (line = r.readLine()) != null;) out.append(line.replaceAll(",+$", "")).append(';');
		}
		// The exit status is not checked. Missing or unreadable media simply yields less output.
		p.waitFor();
		return out.toString();
	}

	static double duration(File file) throws Exception {
		String[] parts = probe(file).split(";");
		// The duration is the last field. Empty output leaves [""], and parsing throws
		// NumberFormatException.
		return Double.parseDouble(parts[parts.length - 1]);
	}

	/** a sine tone made by ffmpeg's lavfi source, as an MP3 */
	static File makeMusic(double seconds) throws Exception {
		// A new temp folder on each call keeps repeated calls from sharing one file.
		File music = new File(Files.createTempDirectory("litemusic").toFile(), "music.mp3");
		// "-y" overwrites without asking. The duration is passed as Java prints a double, e.g.
		// "5.0".
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds, music.getAbsolutePath())
				.inheritIO().start();
		if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + music);
		return music;
	}
}
