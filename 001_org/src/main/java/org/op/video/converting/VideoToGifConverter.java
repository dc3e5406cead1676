/*
 * Converts a job's written output into a bouncing GIF in two ffmpeg passes. First palettegen
 * writes a palette PNG to a temp file, then the clip plus its reverse is mapped through that
 * palette into the job's output path. The codec is switched to CodecGif before any output path is
 * requested. The palette is always deleted, while the input is deleted only when a non-empty GIF
 * exists.
 */
package org.op.video.converting;

import java.io.File;
import java.io.IOException;

import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.misc.StringTools;
import org.op.tools.threading.ThreadTools;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.CodecGif;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class VideoToGifConverter {

	public void convertToGif(Job job) {
		CodecGif co = new CodecGif();
		job.getOutputSettings().setOutCodec(co);

		String infile = job.getOutputSettings().getWrittenOutputFile();
		File f = FileTools.createTempFile(JavaApplication.getApp().getAppDesc().folderName, "png");
		String tempfile = f.getAbsolutePath();

		// generate the palette
		{
			FfMpegExecutor exe = FfMpegExecutor.create();
			exe.setLogArguments(true);

			exe.addArgument("-i");
			exe.addArgument(infile);
			exe.addArgument("-vf");
			exe.addArgument("palettegen");

			exe.addArgument(tempfile);
			try {
				exe.execute(true, "gif");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				exe.destroy(true);
			}
		}

		ThreadTools.sleep(2000);

		// bounce the video and apply the palette
		boolean converted = false;
		{
			FfMpegExecutor exe = FfMpegExecutor.create();
			exe.setLogArguments(true);
			OutputSettings outs = job.getOutputSettings();

			exe.addArgument("-i");
			exe.addArgument(infile);
			exe.addArgument("-i");
			exe.addArgument(tempfile);
			String filter_down = StringTools.toString(outs.getEffectiveOutFps(), 2);
			exe.addArgument("-filter_complex");
			// The first input is reversed, buffered by fifo and appended after the original, and
			// the joined stream is quantized with the palette from the second input.
			exe.addArgument("[0:v]reverse,fifo[r];[0:v][r] concat=n=2:v=1 [v]; [v][1:v] paletteuse [x]");
			exe.addArgument("-map");
			exe.addArgument("[x]");
			exe.addArgument("-y");
			String outfile = outs.getOutputFile(true);
			exe.addArgument(outfile);
			try {
				exe.execute(true, "gif");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				exe.destroy(true);
			}
			// execute only starts ffmpeg; destroy(true) above waits for it to end.
			converted = new File(outfile).length() > 0;
		}

		// The palette temp file is removed whether or not either pass succeeded.
		new File(tempfile).delete();
		// The input is deleted only when the GIF conversion succeeded.
		if (converted) {
			new File(infile).delete();
		}
	}
}
