/*
 * Describes AVI output with raw video and 32-bit PCM audio. Frames reach ffmpeg as JPEG through
 * FrameEncoderJpeg, and ffmpeg stores them as rawvideo. Bitrate and expected file size come from
 * frame area times 1.5 per pixel rather than from a quality setting.
 */
package org.op.video.job.codec;

import org.op.opencv.CvTools;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;
import org.opencv.core.Size;

/**
 * AVI with raw video
 */
public class CodecUncompressedAvi extends OutputCodecVideo {

	private final IFrameEncoder frameEncoder = new FrameEncoderJpeg();

	@Override
	public boolean canChooseQuality() {
		return false;
	}

	/**
	 * @see org.op.video.job.codec.OutputCodecVideo#getBitratePerSecond(int, int,
	 *      float)
	 */
	@Override
	public int getBitratePerSecond(final int width, final int height, final float fps) {
		// For example, 1920x1080 at 30 fps gives 2073600 * 3 * 30 / 2 = 93312000.
		return (int) ((width * height) * 3 * fps / 2);
	}

	@Override
	public String getDisplayName() {
		return OUT_FORMAT_AVI;
	}

	@Override
	public long getExpectedOutSize(final OutputSettings s) {
		final Job j = s.getJob();
		// Starts from the source size; when resizing, the source is fitted inside the codec-fixed
		// output size and that size is used instead.
		int width = (int) j.getOriginalSize().width;
		int height = (int) j.getOriginalSize().height;
		if (s.isResize()) {
			final Size sizeOut = s.getOutSizeFixedForCodec();
			final Size fittedSize = CvTools.fitIn(j.getOriginalSize().width, j.getOriginalSize().height, sizeOut.width, sizeOut.height);
			width = (int) fittedSize.width;
			height = (int) fittedSize.height;
		}
		final double fps = s.getEffectiveOutFps();
		// Duration in seconds times the output fps, truncated: 10 s at 25 fps gives 250 frames.
		final int frames = (int) ((j.getDurationMs(true, true) / 1000.0) * fps);
		// The long cast comes first so the product cannot overflow int; 250 frames at 1280x720
		// give 250 * 921600 * 3 / 2 / 1024 = 337500.
		return ((long) frames * width * height * 3L / 2L) / 1024L;
	}

	@Override
	public String getFileExtension() {
		return "avi";
	}

	@Override
	public IFrameEncoder getFrameEncoder() {
		return frameEncoder;
	}

	@Override
	public int getOutputBitratePerSecond(final Job job) {
		final OutputSettings s = job.getOutputSettings();
		float bitrateFps = (float) job.getFps();
		// Source fps is used unless a speed change is enabled for the job or for any cut section;
		// in that case the output fps sets the rate.
		if (job.getJobParts().getSpeed().isEnabled() || job.getCutSections().isChangeSpeedForAnyEnabledSection()) {
			bitrateFps = (float) job.getOutputSettings().getOutFps();
		}
		return getBitratePerSecond(s.getOutWidth(), s.getOutHeight(), bitrateFps);
	}

	@Override
	public boolean isNonDecodableAudioCopySupported() {
		return true;
	}

	@Override
	public void putAudioParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		ffMpegExecutor.addArgument("-c:a");
		ffMpegExecutor.addArgument("pcm_s32le");
	}

	@Override
	public void putVideoParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		ffMpegExecutor.addArgument("-c:v");
		ffMpegExecutor.addArgument("rawvideo");
	}
}
