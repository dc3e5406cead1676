/*
 * Sets ffmpeg to Theora video and Vorbis audio in an Ogg container, with a quality-based video
 * bitrate and the title as the only metadata written.
 */
package org.op.video.job.codec;

import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class CodecOgg extends OutputCodecVideoCompressed {

	public static final int Q_OGG_MIN = 400;
	public static final int Q_OGG_MAX = 40000;

	@Override
	public boolean canChooseQuality() {
		return true;
	}

	@Override
	protected double getBitrateHd30Fps() {
		// Same scale as the H.264 and WebM codecs: quality 1 gives 400 and quality 100 gives
		// 39604.
		return Q_OGG_MIN + (getQuality() - 1) * 396;
	}

	@Override
	public String getDisplayName() {
		return "OGG";
	}

	@Override
	public String getFileExtension() {
		return "ogv";
	}

	@Override
	protected String[] getSupportedMeta() {
		// Only the title key is listed, and putMetaParams writes just that field.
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
		// When metadata is disabled, no metadata arguments are added at all.
		if (meta.isEnabled()) {
			putMeta(ffMpegExecutor, "title", meta.getTitle());
		}
	}

	@Override
	public void putVideoParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		final int bitrate = getOutputBitratePerSecond(job);
		ffMpegExecutor.addArgument("-c:v");
		ffMpegExecutor.addArgument("libtheora");
		ffMpegExecutor.addArgument("-b:v");
		ffMpegExecutor.addArgument(bitrate + "k");
		// A fixed 10M rate-control buffer, as in plain WebM.
		ffMpegExecutor.addArgument("-bufsize");
		ffMpegExecutor.addArgument("10M");
	}
}
