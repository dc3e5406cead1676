package org.op.video.converting;

import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class VideoAudioExtractorOriginal extends VideoAudioExtractor {
	public VideoAudioExtractorOriginal(Job job) {
		super(job);
	}

	@Override
	protected void appendAudioFormat(FfMpegExecutor exe) {
		exe.addArgument("-vn");
		exe.addArgument("-acodec");
		exe.addArgument("copy");
	}

	/** Returns extension for the original audio format, or null if unknown. */
	@Override
	public String getExtension() {
		try {
			// decoder formats starting with "pcm" are written as wav files
			String ext = job.getVideoInfo().getAudio().getDecoderFormat();
			// A null decoder format raises an exception here, which the catch turns into the null
			// result.
			if (ext.toLowerCase().startsWith("pcm"))
				ext = "wav";
			return ext;
		} catch (Exception e) {
			return null;
		}
	}
}
