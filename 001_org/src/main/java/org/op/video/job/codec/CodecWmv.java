/*
 * Sets ffmpeg to MS-MPEG4 video with WMA v2 audio for a .wmv file. The video bitrate follows the
 * chosen quality, and the audio is fixed at 384k.
 */
package org.op.video.job.codec;

import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class CodecWmv extends OutputCodecVideoCompressed {

	public static final int Q_WMV_MIN = 1750;
	public static final int Q_WMV_MAX = 70000;

	@Override
	public boolean canChooseQuality() {
		return true;
	}

	@Override
	protected double getBitrateHd30Fps() {
		// Quality 1 gives 1750, and quality 100 gives 1750 + 99 * 682 = 69268.
		return Q_WMV_MIN + (getQuality() - 1) * 682;
	}

	@Override
	public String getDisplayName() {
		return "WMV";
	}

	@Override
	public String getFileExtension() {
		return "wmv";
	}

	@Override
	public boolean isNonDecodableAudioCopySupported() {
		return true;
	}

	@Override
	public void putAudioParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		ffMpegExecutor.addArgument("-c:a");
		ffMpegExecutor.addArgument("wmav2");
		ffMpegExecutor.addArgument("-b:a");
		ffMpegExecutor.addArgument("384k");
	}

	@Override
	public void putVideoParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		ffMpegExecutor.addArgument("-c:v");
		ffMpegExecutor.addArgument("msmpeg4");
		ffMpegExecutor.addArgument("-b:v");
		ffMpegExecutor.addArgument(getOutputBitratePerSecond(job) + "k");
	}
}
