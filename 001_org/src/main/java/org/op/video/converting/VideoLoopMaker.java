/*
 * Repeats each written output file loopCount times without re-encoding. An ffmpeg concat list
 * naming the file that many times is stream-copied into a new file, which then replaces the input.
 */
package org.op.video.converting;

import java.io.File;
import java.io.IOException;

import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.misc.StringTools;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class VideoLoopMaker extends VideoEffectsMaker {

	private static File createConcatList(String filename, int count) {
		try {
			File tempfile = FileTools.createTempFile(JavaApplication.getApp().getAppDesc().folderName, "txt");

			String data = "";
			for (int i = 0; i < count; i++)
				data += "file '" + filename.replace("'", "'\\''") + "'" + StringTools.BR;
			FileTools.writeStringToFile(tempfile, data);
			return tempfile;
		} catch (Exception ex) {
			JavaApplication.log(ex);
			return null;
		}
	}

	public void makeLoop(Job job) {
		for (String infile : job.getOutputSettings().getWrittenOutputFiles().values()) {
			OutputSettings outs = job.getOutputSettings();
			String outfile = FileTools.makeSureDoesNotExist(getOutputFile(infile, outs));

			File concatlist = createConcatList(infile, outs.getLoopCount());
			// A file whose list could not be written is skipped and left as it is.
			if (concatlist == null)
				continue;

			FfMpegExecutor exe = FfMpegExecutor.create();
			exe.setLogArguments(true);
			exe.addArgument("-auto_convert");
			exe.addArgument("1");
			exe.addArgument("-f");
			exe.addArgument("concat");
			// -safe 0 lets the list hold absolute paths.
			exe.addArgument("-safe");
			exe.addArgument("0");
			exe.addArgument("-i");
			exe.addArgument(concatlist.getAbsolutePath());
			exe.addArgument("-c");
			exe.addArgument("copy");
			exe.addArgument("-y");
			exe.addArgument(outfile); // make sure this is the outputfile or change input filename too
			try {
				exe.execute(true, "loop");
				// destroy(true) waits for ffmpeg to end before the input is deleted and the new
				// file is renamed over it.
				exe.destroy(true);
				new File(infile).delete();
				new File(outfile).renameTo(new File(infile));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				exe.destroy(false);
				// The list file is removed whether or not ffmpeg ran.
				concatlist.delete();
			}
		}
	}
}
