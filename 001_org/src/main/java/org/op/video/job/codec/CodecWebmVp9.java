/*
 * WebM variant with VP9 video. Quality 100 switches to lossless encoding instead of a target
 * bitrate; other settings follow plain WebM.
 */
package org.op.video.job.codec;

import org.op.tools.os.OsTools;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class CodecWebmVp9 extends CodecWebm {

	@Override
	public String getDisplayName() {
		return "WebM (VP9)";
	}

	@Override
	public void putVideoParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		// Computed on every path but used only when quality is other than 100.
		final int bitrate = getOutputBitratePerSecond(job);
		ffMpegExecutor.addArgument("-c:v");
		ffMpegExecutor.addArgument("libvpx-vp9");
		if (getQuality() == 100) {
			// lossless mode at maximum quality
			ffMpegExecutor.addArgument("-lossless");
			ffMpegExecutor.addArgument(String.valueOf(1));
		} else {
			ffMpegExecutor.addArgument("-b:v");
			ffMpegExecutor.addArgument(bitrate + "k");
		}
		ffMpegExecutor.addArgument("-bufsize");
		ffMpegExecutor.addArgument("10M");
		// Two threads on four or more processors, as in plain WebM.
		if (OsTools.getProcessors() >= 4) {
			ffMpegExecutor.addArgument("-threads");
			ffMpegExecutor.addArgument(String.valueOf(2));
		}
	}
}
