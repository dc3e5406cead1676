/*
 * Sets ffmpeg to VP8 video and Vorbis audio in a WebM container, with a quality-based bitrate and
 * the title as metadata. CodecWebmAlpha and CodecWebmVp9 inherit its bitrate scale, metadata and
 * audio settings, and each replaces putVideoParams.
 */
package org.op.video.job.codec;

import org.op.tools.os.OsTools;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class CodecWebm extends OutputCodecVideoCompressed {

	public static final int Q_WEBM_MIN = 400;
	public static final int Q_WEBM_MAX = 40000;

	@Override
	public boolean canChooseQuality() {
		return true;
	}

	@Override
	protected double getBitrateHd30Fps() {
		// Quality 1 gives 400, quality 50 gives 19804, and quality 100 gives 39604.
		return Q_WEBM_MIN + (getQuality() - 1) * 396;
	}

	@Override
	public String getDisplayName() {
		return "WebM";
	}

	@Override
	public String getFileExtension() {
		return "webm";
	}

	@Override
	protected String[] getSupportedMeta() {
		return new String[] { "metatitle" };
	}

	@Override
	public boolean isNonDecodableAudioCopySupported() {
		return false;
	}

	@Override
	public void putAudioParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		ffMpegExecutor.addArgument("-c:a");
		ffMpegExecutor.addArgument("libvorbis");
	}

	@Override
	public void putMetaParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		final OutputMeta meta = job.getOutputSettings().getMeta();
		// Only the title is written, and only when metadata output is enabled.
		if (meta.isEnabled()) {
			putMeta(ffMpegExecutor, "title", meta.getTitle());
		}
	}

	@Override
	public void putVideoParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		final int bitrate = getOutputBitratePerSecond(job);
		ffMpegExecutor.addArgument("-c:v");
		ffMpegExecutor.addArgument("libvpx");
		ffMpegExecutor.addArgument("-b:v");
		ffMpegExecutor.addArgument(bitrate + "k");
		ffMpegExecutor.addArgument("-bufsize");
		ffMpegExecutor.addArgument("10M");
		// Machines with four or more processors get two encoder threads; with fewer, no thread
		// count is passed to ffmpeg.
		if (OsTools.getProcessors() >= 4) {
			ffMpegExecutor.addArgument("-threads");
			ffMpegExecutor.addArgument(String.valueOf(2));
		}
	}
}
