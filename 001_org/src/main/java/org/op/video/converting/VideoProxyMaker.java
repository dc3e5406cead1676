/*
 * Transcodes a video to an MJPEG .mov in the application's temp folder, with -qscale:v 1 for the
 * finest quantizer, and returns that file's path. The path is returned even when ffmpeg could not
 * be run.
 */
package org.op.video.converting;

import java.io.File;
import java.io.IOException;

import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class VideoProxyMaker {
	public String getProxyVideo(String infile) {
		File tempfile = FileTools.createTempFile(JavaApplication.getApp().getAppDesc().folderName, "mov");
		String outfile = tempfile.getAbsolutePath();

		FfMpegExecutor exe = FfMpegExecutor.create();
		exe.setLogArguments(true);

		exe.addArgument("-i");
		exe.addArgument(infile);

		exe.addArgument("-c:v");
		exe.addArgument("mjpeg");
		exe.addArgument("-qscale:v");
		exe.addArgument("1");

		exe.addArgument("-y");
		exe.addArgument(outfile);
		try {
			exe.execute(true, "proxy");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			exe.destroy(true);
		}
		return outfile;
	}
}
