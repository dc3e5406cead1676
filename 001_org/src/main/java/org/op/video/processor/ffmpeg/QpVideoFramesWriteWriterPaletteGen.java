/*
 * An ffmpeg writer variant whose output is not a normal video. Its output is the palettegen filter
 * writing a palette into paletteFile, which is the same kind of file the palette-use writer takes
 * as an extra input.
 */
package org.op.video.processor.ffmpeg;

import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.opencv.core.Size;

public class QpVideoFramesWriteWriterPaletteGen extends QpVideoFramesWriteWriter {
	private String paletteFile;

	public QpVideoFramesWriteWriterPaletteGen(final OrderedQueue outQueue, final Job job, final String paletteFile, final Size prescaleSize, final boolean areWorkingFilesUsed) {
		super(outQueue, job, prescaleSize, areWorkingFilesUsed);
		this.paletteFile = paletteFile;
	}

	@Override
	protected void appendOutputfile(final OutPipe output, final OutputSettings outputSettings) {
			output.executor.addArgument("-vf");
			output.executor.addArgument("palettegen");
			output.executor.addArgument(this.paletteFile);	
	}


}
