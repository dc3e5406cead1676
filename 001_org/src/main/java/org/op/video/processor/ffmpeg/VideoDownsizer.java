/*
 * Re-encodes a video with ffmpeg on a background thread into a temporary mp4 at the requested
 * size, using H.264, yuv420p, no audio and a 1000k bitrate. It then reports the file's path to the
 * observer. A static field tracks one executor, so starting a new downsize destroys the one last
 * started. The callback fires only when ffmpeg ends within 120 seconds and the file holds more
 * than 10 bytes; otherwise the file is deleted and nothing is reported.
 */
package org.op.video.processor.ffmpeg;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.misc.StringTools;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.ThreadTools;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

@Deprecated
public class VideoDownsizer {

	/**
	 * Static, so it is shared by all instances.
	 */
	private static FfMpegExecutor executor = null;

	public void beginDownsizeVideo(final String videoId, final int targetWidth, final int targetHeight, final Delegs.StringObserver videoDownsized) {
		ThreadTools.runInThread(new Runnable() {

			@Override
			public void run() {
				FfMpegExecutor current = null;
				try {
					// A failure to stop the previous run is only logged, so the new run still
					// starts.
					try{if(executor != null) executor.destroy(true);} catch(final Exception e) {JavaApplication.log(e);}
					executor = current = FfMpegExecutor.create();
					current.addArgument("-i");
					current.addArgument(videoId);
					current.addArgument("-s");
					current.addArgument(StringTools.toSizeString(targetWidth, targetHeight));
					current.addArgument("-c:v");
					current.addArgument("libx264");
					current.addArgument("-pix_fmt");
					current.addArgument("yuv420p");
					current.addArgument("-an");
					current.addArgument("-b:v");
					current.addArgument("1000k");
					
					final File file;
					if((file = FileTools.createTempFile(JavaApplication.getApp().getAppDesc().folderName, "mp4")).exists()) {
						// An existing file at the temp path is removed first, so leftover content
						// cannot pass the size check below.
						file.delete();
					}
					current.addArgument(file.getAbsolutePath());
					current.execute(true, "DOWNSIZE");
					if(current.waitFor(120, TimeUnit.SECONDS)) {
						// Ten bytes or fewer is treated as empty or failed output.
						if(!file.exists() || file.length() <= 10) {
							file.delete();
						}
						else videoDownsized.invoke(file.getAbsolutePath());
					}
					else file.delete();
					
				} catch (final Exception e) {
					JavaApplication.log(e);
				}
				finally {
					// Runs on every path, including success and timeout, so the ffmpeg process
					// never outlives this thread's run.
					try{if(current != null) current.destroy(true);} catch(final Exception e) {JavaApplication.log(e);}
				}
			}
		});
	}

}
