/*
 * Sets ffmpeg to Motion JPEG video in a MOV container with MP3 audio, using a video bitrate
 * derived from the chosen quality.
 */
package org.op.video.job.codec;

import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class CodecMjpegMov extends OutputCodecVideoCompressed {

	public static final int Q_MJPEG_MIN = 1500;
	public static final int Q_MJPEG_MAX = 135000;

	@Override
	public boolean canChooseQuality() {
		return true;
	}

	@Override
	protected double getBitrateHd30Fps() {
		// Quality 1 gives 1500, and quality 100 gives 1500 + 99 * 1335 = 133665.
		return Q_MJPEG_MIN + (getQuality() - 1) * 1335;
	}

	@Override
	public String getDisplayName() {
		return "MOV (Motion JPEG)";
	}

	@Override
	public String getFileExtension() {
		return "mov";
	}

	@Override
	public boolean isNonDecodableAudioCopySupported() {
		return true;
	}

	@Override
	public void putAudioParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		ffMpegExecutor.addArgument("-c:a");
		// No audio bitrate is given, so ffmpeg's default for the encoder applies.
		ffMpegExecutor.addArgument("mp3");
	}

	@Override
	public void putVideoParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		ffMpegExecutor.addArgument("-c:v");
		ffMpegExecutor.addArgument("mjpeg");
		ffMpegExecutor.addArgument("-b:v");
		ffMpegExecutor.addArgument(getOutputBitratePerSecond(job) + "k");
	}
}
