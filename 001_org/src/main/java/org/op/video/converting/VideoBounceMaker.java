/*
 * Replaces each output file a job has written with a bounce version: the clip followed by its
 * reverse. ffmpeg builds it into a separate file, which then takes the original's name.
 * makeBounceFile chooses the filter graph by case: a palette file gives GIF output through
 * paletteuse, APNG input and WebP output get video-only graphs, and everything else also reverses
 * the audio when there is any to keep. If ffmpeg throws IOException the original file stays
 * untouched.
 */
package org.op.video.converting;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.op.tools.files.FileTools;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.CodecApng;
import org.op.video.job.codec.CodecGif;
import org.op.video.job.codec.CodecWebp;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class VideoBounceMaker extends VideoEffectsMaker {

	public void makeBounce(final Job job) {
		makeBounce(job, null);
	}

	public void makeBounce(final Job job, final String palettefile) {
		Collection<String> files = job.getOutputSettings().getWrittenOutputFiles().values();
		for (String file : files) {
			// null means ffmpeg could not be run, so the original is kept.
			String tempfile = makeBounceFile(job, file, palettefile);
			if (tempfile != null) {
				new File(file).delete();
				new File(tempfile).renameTo(new File(file));
			}
		}
	}

	private String makeBounceFile(final Job job, String infile, String palettefile) {
		final OutputSettings outs = job.getOutputSettings();
		final String outfile = FileTools.makeSureDoesNotExist(getOutputFile(infile, outs));
		final FfMpegExecutor exe = FfMpegExecutor.create();
		exe.setLogArguments(true);

		boolean infile_apng = FileTools.getExtension(infile).equalsIgnoreCase(new CodecApng().getFileExtension());
		if (infile_apng) {
			// The apng demuxer and frame rate go before -i so they apply to the input.
			exe.addArgument("-f");
			exe.addArgument("apng");

			exe.addArgument("-r");
			exe.addArgument("" + job.getOutputSettings().getOutFps());
		}

		boolean outfile_is_webp = FileTools.getExtension(outfile).equalsIgnoreCase(new CodecWebp().getFileExtension());

		exe.addArgument("-i");
		exe.addArgument(infile);

		if (palettefile != null) {
			exe.addArgument("-i");
			exe.addArgument(palettefile);
			exe.addArgument("-filter_complex");
			// The first input is reversed, buffered by fifo and appended after the original, then
			// mapped through the palette from the second input.
			exe.addArgument("[0:v]reverse,fifo[r];[0:v][r] concat=n=2:v=1 [x];[x][1:v] paletteuse[v]");
			exe.addArgument("-map");
			exe.addArgument("[v]");
			// Requires the job's output codec to be a CodecGif; the APNG and WebP branches below
			// cast the same way.
			CodecGif co = (CodecGif) outs.getOutCodec();
			co.putVideoParams(exe, job);

		} else if (infile_apng) {
			exe.addArgument("-filter_complex");
			exe.addArgument("[0:v]reverse,fifo[r];[0:v][r] concat=n=2:v=1 [v]");
			exe.addArgument("-map");
			exe.addArgument("[v]");

			CodecApng co = (CodecApng) outs.getOutCodec();
			co.putVideoParams(exe, job);
		} else if (outfile_is_webp) {
			exe.addArgument("-filter_complex");
			exe.addArgument("[0:v]reverse,fifo[r];[0:v][r] concat=n=2:v=1 [v]");
			exe.addArgument("-map");
			exe.addArgument("[v]");

			CodecWebp co = (CodecWebp) outs.getOutCodec();
			co.putVideoParams(exe, job);
		} else {
			exe.addArgument("-filter_complex");
			// Audio is kept only when the source has an audio stream that is decodable and the
			// settings do not remove audio.
			boolean hasaudio = job.getVideoInfo().getAudio() != null && !job.getOutputSettings().isRemoveAudio() && job.getVideoInfo().getAudio().isDecodable();
			if (hasaudio) {
				exe.addArgument("[0:v]reverse,fifo[rv];[0:a]areverse[ra];[0:v][0:a][rv] [ra]concat=n=2:v=1:a=1 [v] [a]");
			} else
				exe.addArgument("[0:v]reverse,fifo[r];[0:v][r] concat=n=2:v=1 [v]");

			exe.addArgument("-map");
			exe.addArgument("[v]");
			if (hasaudio) {
				exe.addArgument("-map");
				exe.addArgument("[a]");
			}

			// The codec is picked by the input file's extension rather than taken as the default.
			getOutputCodec(infile, outs).putVideoParams(exe, job);
		}

		exe.addArgument("-y");
		exe.addArgument(outfile);

		try {
			exe.execute(true, "bounce");
			return outfile;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			exe.destroy(true);
		}
	}

}
