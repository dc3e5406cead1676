/*
 * Sets ffmpeg to animated WebP via libwebp, fed with PNG frames so transparency survives. Quality
 * 100 selects lossless mode; any other value is passed to -q and also sizes the bitrate estimate.
 * The loop count is mapped as for APNG.
 */
package org.op.video.job.codec;

import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class CodecWebp extends OutputCodecVideoCompressed {

	private final FrameEncoderPng frameEncoder = new FrameEncoderPng();

	@Override
	public boolean canChooseQuality() {
		return true;
	}

	@Override
	public boolean canLoop() {
		return true;
	}

	@Override
	protected double getBitrateHd30Fps() {
		final int q = getQuality();
		if (q == 100) {
			// lossless mode
			return 600000.0;
		}
		// Quality 50 gives 20000 + 50 * 1500 = 95000, while the lossless case above is estimated
		// at 600000.
		return 20000 + q * 1500.0;
	}

	@Override
	public String getDisplayName() {
		return "WebP";
	}

	@Override
	public String getFileExtension() {
		return "webp";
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
		ffMpegExecutor.addArgument("-c:v");
		ffMpegExecutor.addArgument("libwebp");
		ffMpegExecutor.addArgument("-pix_fmt");
		// yuva420p keeps the alpha plane from the PNG frames.
		ffMpegExecutor.addArgument("yuva420p");
		if (getQuality() == 100) {
			// lossless mode
			ffMpegExecutor.addArgument("-lossless");
			ffMpegExecutor.addArgument(String.valueOf(1));
		} else {
			ffMpegExecutor.addArgument("-lossless");
			ffMpegExecutor.addArgument(String.valueOf(0));
			ffMpegExecutor.addArgument("-q");
			// The quality value is passed straight through to -q.
			ffMpegExecutor.addArgument("" + getQuality());
		}
		int loops = job.getOutputSettings().getLoopCount();
		if (loops == 0) {
			loops = 0;
		} else if (loops == -1) {
			// -1 becomes 1, 0 and positive counts pass unchanged, and values below -1 skip -loop
			// entirely.
			loops = 1;
		}
		if (loops >= 0) {
			// loop of 0 means infinite loop
			ffMpegExecutor.addArgument("-loop");
			ffMpegExecutor.addArgument(String.valueOf(loops));
		}
		// The output muxer is forced to webp.
		ffMpegExecutor.addArgument("-f");
		ffMpegExecutor.addArgument("webp");
	}
}
