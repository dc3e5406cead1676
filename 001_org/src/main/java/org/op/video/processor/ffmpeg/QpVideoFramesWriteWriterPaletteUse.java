/*
 * An ffmpeg writer variant that adds paletteFile as an extra input. It then builds a -lavfi graph
 * that sets the frame stream to the given fps and maps it through that palette with paletteuse.
 */
package org.op.video.processor.ffmpeg;

import java.util.List;

import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;
import org.opencv.core.Size;

public class QpVideoFramesWriteWriterPaletteUse extends QpVideoFramesWriteWriter {
	private String paletteFile;

	public QpVideoFramesWriteWriterPaletteUse(final OrderedQueue outQueue, final Job job, final String paletteFile, final Size prescaleSize, final boolean areWorkingFilesUsed) {
		super(outQueue, job, prescaleSize, areWorkingFilesUsed);
		this.paletteFile = paletteFile;
	}

	@Override
	protected void appendPaletteInput(final FfMpegExecutor ffmpeg) {
		ffmpeg.addArgument("-i");
		ffmpeg.addArgument(this.paletteFile);
	}

	@Override
	protected void appendPaletteUsage(final FfMpegExecutor ffmpeg, final String fps, final List<CutSection> sections, final int offset) {
			ffmpeg.addArgument("-lavfi");
			final StringBuilder paletteOpts = new StringBuilder();
			// Example: with 2 sections, offset 1 and fps "25", the graph reads "[3:v] fps= 25[x];
			// [x][4:v] paletteuse".
			paletteOpts.append("[").append(sections.size() + offset).append(":v]")
						.append(" fps= ").append(fps)
						.append("[x]; ")
						.append("[x][").append(sections.size() + offset + 1).append(":v]")
						.append(" paletteuse");
			ffmpeg.addArgument(paletteOpts.toString());
	}
}
