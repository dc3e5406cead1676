package np.app.fixflick.tools;

import java.io.File;

import javafx.stage.FileChooser;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.FxApp;

import org.op.tools.fx.FxTools;
import org.op.video.converting.VideoAudioExtractor;

/**
 * Saves the audio track of a job's input to a file the user chooses; ffmpeg runs in a worker.
 */
public class AudioExport {

	public void export(final VideoAudioExtractor extractor) {
		String ext = extractor.getExtension();
		FileChooser chooser = FileChooserManager.createFileChooser(ext);
		File chosen = chooser.showSaveDialog(FxApp.getApp().getMainStage());
		// A cancelled dialog writes nothing.
		if (chosen == null) return;
		FileChooserManager.saveOpenedDir(chosen, 76);
		// ffmpeg picks the container by the extension, so a name without it gets it appended
		final File outputFile = (ext == null || chosen.getName().toLowerCase().endsWith("." + ext.toLowerCase())) ? chosen : new File(chosen.getAbsolutePath() + "." + ext);
		// Extraction runs off the FX thread, so the UI stays responsive while ffmpeg works.
		FxTools.runInWorker(new Runnable() {
			@Override
			public void run() {
				extractor.extractAudio(outputFile);
			}
		});
	}
}
