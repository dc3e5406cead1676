/*
 * Extracts audio as MP3: -vn drops video, -q:a 0 asks for the best variable-bitrate quality and
 * -ac 2 mixes down to two channels.
 */
package org.op.video.converting;

import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class VideoAudioExtractorMp3 extends VideoAudioExtractor {
	public VideoAudioExtractorMp3(Job job) {
		super(job);
	}

	@Override
	protected void appendAudioFormat(FfMpegExecutor exe) {
		exe.addArgument("-vn");
		exe.addArgument("-q:a");
		exe.addArgument("0");
		exe.addArgument("-ac");
		exe.addArgument("2");
	}

	@Override
	public String getExtension() {
		return "mp3";
	}
}
