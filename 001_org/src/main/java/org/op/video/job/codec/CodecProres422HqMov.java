/*
 * Sets ffmpeg to ProRes video with profile 3 and a fixed bits-per-macroblock value, plus 16-bit
 * little-endian PCM audio, in a MOV container.
 */
package org.op.video.job.codec;

import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class CodecProres422HqMov extends OutputCodecVideoCompressed {

	public static final int Q_PRORES_422HQ = 220000;

	@Override
	public boolean canChooseQuality() {
		return false;
	}

	@Override
	protected double getBitrateHd30Fps() {
		// A constant bitrate base, because quality is not selectable for this codec.
		return Q_PRORES_422HQ;
	}

	@Override
	public String getDisplayName() {
		return "....";
	}

	@Override
	public String getFileExtension() {
		return "mov";
	}

	@Override
	public boolean isNonDecodableAudioCopySupported() {
		return false;
	}

	@Override
	public void putAudioParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		ffMpegExecutor.addArgument("-c:a");
		ffMpegExecutor.addArgument("pcm_s16le");
	}

	@Override
	public void putVideoParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		ffMpegExecutor.addArgument("-c:v");
		ffMpegExecutor.addArgument("prores");
		ffMpegExecutor.addArgument("-profile:v");
		// The fixed profile and bits per macroblock set the rate here; no -b:v is passed.
		ffMpegExecutor.addArgument("3");
		ffMpegExecutor.addArgument("-bits_per_mb");
		ffMpegExecutor.addArgument("8000");
	}

}
