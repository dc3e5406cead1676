/*
 * Builds ffmpeg arguments for H.264 video in MP4 with AAC audio. The quality-dependent bitrate
 * here feeds the inherited getOutputBitratePerSecond. Its result is scaled by the two multipliers
 * into a max and a min rate. The animation subclass changes only the x264 tune through
 * getX264Tune.
 */
package org.op.video.job.codec;

import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;
import org.op.video.processor.ffmpeg.meta.AudioStreamInfo;

public class CodecH264Mp4 extends OutputCodecVideoCompressed {

	public static final double DEFAULT_FPS = 29.97;
	public static final int Q_H264_MIN = 400;
	public static final int Q_H264_MAX = 40000;
	/**
	 * Factors applied to the job's output bitrate for -minrate and -maxrate; they can be changed
	 * through the setters before putVideoParams runs.
	 */
	private double bitrateMultMin = 0.6;
	private double bitrateMultMax = 1.25;

	@Override
	public boolean canChooseQuality() {
		return true;
	}

	@Override
	protected double getBitrateHd30Fps() {
		// Linear in quality: quality 1 gives 400, and quality 50 gives 400 + 49 * 396 = 19804.
		return Q_H264_MIN + (getQuality() - 1) * 396;
	}

	@Override
	public String getDisplayName() {
		return "MP4 (H.264)";
	}

	@Override
	public String getFileExtension() {
		return "mp4";
	}

	/**
	 * Hook for subclasses; putVideoParams passes its value to -tune.
	 */
	protected String getX264Tune() {
		return "film";
	}

	@Override
	public boolean isNonDecodableAudioCopySupported() {
		return true;
	}

	@Override
	public void putAudioParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		ffMpegExecutor.addArgument("-c:a");
		ffMpegExecutor.addArgument("aac");
		// The -b:a flag is added before the try, so both the computed value and the fallback
		// follow it.
		ffMpegExecutor.addArgument("-b:a");
		try {
			final AudioStreamInfo audio = job.getVideoInfo().getAudio();
			// Starts at 32k per channel, doubled at 16 kHz and above, then doubled again unless
			// the decoder name contains u8 or s8. Stereo 44.1 kHz 16-bit gives 2 * 32 * 2 * 2 =
			// 256k.
			int bitrate = audio.getChannels() * 32;
			if (audio.getSamplingRate() >= 16000) {
				bitrate = bitrate << 1;
			}
			final String decoder = audio.getDecoder().toLowerCase();
			if (!(decoder.contains("u8") || decoder.contains("s8"))) {
				bitrate = bitrate << 1;
			}
			ffMpegExecutor.addArgument(bitrate + "k");
		} catch (final Exception e) {
			// Any exception while reading the stream info, such as a null audio stream or decoder
			// name, falls back to 128k.
			ffMpegExecutor.addArgument("128k");
		}
	}

	@Override
	public void putVideoParams(final FfMpegExecutor ffMpegExecutor, final Job job) {
		ffMpegExecutor.addArgument("-c:v");
		ffMpegExecutor.addArgument("libx264");
		ffMpegExecutor.addArgument("-tune");
		ffMpegExecutor.addArgument(getX264Tune());
		ffMpegExecutor.addArgument("-pix_fmt");
		ffMpegExecutor.addArgument("yuv420p");
		// With an output bitrate of 10000, maxrate is 12500k and minrate 6000k; the int casts drop
		// fractions.
		final int bitrateMax = (int) (bitrateMultMax * getOutputBitratePerSecond(job));
		final int bitrateMin = (int) (bitrateMultMin * getOutputBitratePerSecond(job));
		// CRF is fixed at 5, and the rate range below bounds it with a 10M rate-control buffer.
		ffMpegExecutor.addArgument("-crf");
		ffMpegExecutor.addArgument("5");
		ffMpegExecutor.addArgument("-maxrate");
		ffMpegExecutor.addArgument(bitrateMax + "k");
		ffMpegExecutor.addArgument("-minrate");
		ffMpegExecutor.addArgument(bitrateMin + "k");
		ffMpegExecutor.addArgument("-bufsize");
		ffMpegExecutor.addArgument("10M");
	}

	public void setBitrateMultMax(final double bitrateMultMax) {
		this.bitrateMultMax = bitrateMultMax;
	}

	public void setBitrateMultMin(final double bitrateMultMin) {
		this.bitrateMultMin = bitrateMultMin;
	}
}
