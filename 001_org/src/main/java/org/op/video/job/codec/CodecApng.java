/*
 * Configures ffmpeg for animated PNG output. Frames go through a PNG frame encoder, which keeps
 * transparency. putVideoParams adds the play count, the final-frame delay and the apng muxer.
 * putAudioParams adds nothing, because audio is unsupported.
 */
package org.op.video.job.codec;

import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class CodecApng extends OutputCodecVideoCompressed {

	/**
	 * One encoder instance per codec object, handed out on every getFrameEncoder call.
	 */
	private final FrameEncoderPng frameEncoder = new FrameEncoderPng();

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
		// Fixed estimate that does not depend on quality, matching canChooseQuality returning
		// false.
		return 777600.0;
	}

	@Override
	public String getDisplayName() {
		return "APNG";
	}

	@Override
	public String getFileExtension() {
		return "png";
	}

	@Override
	public IFrameEncoder getFrameEncoder() {
		return frameEncoder;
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
	public boolean isSupportTransparency() {
		return true;
	}

	@Override
	public void putAudioParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
	}

	@Override
	public void putVideoParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		int loops = job.getOutputSettings().getLoopCount();
		if (loops == 0) {
			loops = 0;
		} else if (loops == -1) {
			loops = 1;
		}
		if (loops >= 0) {
			ffMpegExecutor.addArgument("-plays");
			ffMpegExecutor.addArgument(String.valueOf(loops));
		}
		// Converts milliseconds to seconds as a double, so 1500 ms gives 1.5; the delay argument
		// is always added, even when it is zero.
		final double finalDelaySeconds = (double) job.getOutputSettings().getFinalDelayMs() / 1000;
		ffMpegExecutor.addArgument("-final_delay");
		ffMpegExecutor.addArgument(String.valueOf(finalDelaySeconds));
		ffMpegExecutor.addArgument("-f");
		ffMpegExecutor.addArgument("apng");
	}
}
