/*
 * WebM variant that keeps transparency. Frames travel as PNG and are encoded to VP8 with an
 * alpha-capable pixel format.
 */
package org.op.video.job.codec;

import org.op.tools.os.OsTools;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class CodecWebmAlpha extends CodecWebm {

	/**
	 * PNG frames carry an alpha channel into ffmpeg.
	 */
	private final FrameEncoderPng frameEncoder = new FrameEncoderPng();

	@Override
	public boolean canChooseQuality() {
		return true;
	}

	@Override
	public String getDisplayName() {
		return "WebM (+alpha)";
	}

	@Override
	public IFrameEncoder getFrameEncoder() {
		return frameEncoder;
	}

	@Override
	public boolean isSupportTransparency() {
		return true;
	}

	@Override
	public void putVideoParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		// Replaces the parent's arguments entirely without calling it, so the parent's 10M buffer
		// size is not passed here.
		ffMpegExecutor.addArgument("-pix_fmt");
		ffMpegExecutor.addArgument("yuva420p");
		ffMpegExecutor.addArgument("-c:v");
		ffMpegExecutor.addArgument("libvpx");
		// The bitrate from the chosen quality, in kbit/s as for plain WebM.
		ffMpegExecutor.addArgument("-b:v");
		ffMpegExecutor.addArgument(getOutputBitratePerSecond(job) + "k");
		if (OsTools.getProcessors() >= 4) {
			ffMpegExecutor.addArgument("-threads");
			ffMpegExecutor.addArgument(String.valueOf(2));
		}
		// Alternate reference frames are switched off for this output.
		ffMpegExecutor.addArgument("-auto-alt-ref");
		ffMpegExecutor.addArgument(String.valueOf(0));
	}
}
