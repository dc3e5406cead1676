/*
 * Configures ffmpeg for animated GIF output, adding only the loop count and final delay as video
 * arguments; audio, quality choice and metadata are all switched off, and the frame encoder is
 * inherited.
 */
package org.op.video.job.codec;

import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class CodecGif extends OutputCodecVideoCompressed {

	public static final double DEFAULT_FPS = 10.0;

	@Override
	public boolean canAddDelay() {
		return true;
	}

	@Override
	public boolean canChooseQuality() {
		return false;
	}

	@Override
	public boolean canLoop() {
		return true;
	}

	@Override
	protected double getBitrateHd30Fps() {
		// Fixed bitrate estimate, since quality cannot be chosen.
		return 248832.0;
	}

	@Override
	public String getDisplayName() {
		return "GIF";
	}

	@Override
	public String getFileExtension() {
		return "gif";
	}

	@Override
	protected String[] getSupportedMeta() {
		return new String[] {};
	}

	@Override
	public boolean isAudioSupported() {
		return false;
	}

	@Override
	public boolean isNonDecodableAudioCopySupported() {
		return false;
	}

	@Override
	public boolean isSizeFixRequired() {
		return false;
	}

	@Override
	public boolean isSupportEndlessLoop() {
		return true;
	}

	@Override
	public void putAudioParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
	}

	@Override
	public void putVideoParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		int loops = job.getOutputSettings().getLoopCount();
		// The delay is passed in hundredths of a second; integer division truncates, so 1505 ms
		// gives 150.
		final int finalDelayCs = job.getOutputSettings().getFinalDelayMs() / 10;
		// Counts of 2 or more are lowered by one, so 3 becomes 2; 0, 1 and negative counts pass as
		// they are, and -loop is always written.
		if (loops >= 2) {
			loops--;
		}
		ffMpegExecutor.addArgument("-loop");
		ffMpegExecutor.addArgument(String.valueOf(loops));
		ffMpegExecutor.addArgument("-final_delay");
		ffMpegExecutor.addArgument(String.valueOf(finalDelayCs));
	}
}
