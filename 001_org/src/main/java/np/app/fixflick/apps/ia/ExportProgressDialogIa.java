package np.app.fixflick.apps.ia;

import java.io.File;

import np.app.fixflick.control.ExportProgressDialog;

import org.op.video.job.Job;
import org.op.video.job.JobProcessor;
import org.op.video.processor.GeneratedFrameToVideoProcessor;
import org.op.video.processor.GeneratedFrameToVideoProcessorPaletteGen;
import org.op.video.processor.GeneratedFrameToVideoProcessorPaletteUse;
import org.op.video.processor.VideoProcessor;

/**
 * Export dialog of the icon animator: an animated photo is written from the frames of its
 * animation, GIF in two passes (palette, then the frames with it) as videos are.
 */
public class ExportProgressDialogIa extends ExportProgressDialog {

	@Override
	protected JobProcessor getJobProcessor() {
		// Each pass gets a new generator, because a generator plays the animation once and then
		// ends its queue. The palette pass and the pass that uses the palette each replay it.
		return new JobProcessor(outFolder, isAnalysisOnly) {
			@Override
			public VideoProcessor getVideoProcessor(Job job) {
				// Written directly, without a palette.
				return new GeneratedFrameToVideoProcessor(job, new AnimatedImageFrameGenerator(job));
			}

			@Override
			protected VideoProcessor getVideoProcessorPaletteGen(Job job, File palettePngFile) {
				return new GeneratedFrameToVideoProcessorPaletteGen(job, new AnimatedImageFrameGenerator(job), palettePngFile.getAbsolutePath());
			}

			@Override
			protected VideoProcessor getVideoProcessorPaletteUse(Job job, File palettePngFile) {
				return new GeneratedFrameToVideoProcessorPaletteUse(job, new AnimatedImageFrameGenerator(job), palettePngFile.getAbsolutePath());
			}
		};
	}
}
