/*
 * Writes the job's audio to a given file by running ffmpeg as "-i input, format options, -y
 * output", with subclasses supplying the format options and extension. An IOException is only
 * logged, and the executor is destroyed in every case.
 */
package org.op.video.converting;

import java.io.File;
import java.io.IOException;

import org.op.tools.app.JavaApplication;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public abstract class VideoAudioExtractor {
	protected final Job job;

	public VideoAudioExtractor(Job job) {
		super();
		this.job = job;
	}

	public void extractAudio(File outputfile) {
		FfMpegExecutor exe = FfMpegExecutor.create();
		exe.setLogArguments(true);

		exe.addArgument("-i");
		exe.addArgument(job.getInputFile().getReadFileName());

		// Placed after the input and before the output path so they act as output options.
		appendAudioFormat(exe);

		exe.addArgument("-y");
		exe.addArgument(outputfile.getAbsolutePath());

		try {
			exe.execute(true, "audioextract");
		} catch (IOException e) {
			JavaApplication.log(e);
		} finally {
			exe.destroy(true);
		}
	}

	public abstract String getExtension();

	protected abstract void appendAudioFormat(FfMpegExecutor exe);

}
