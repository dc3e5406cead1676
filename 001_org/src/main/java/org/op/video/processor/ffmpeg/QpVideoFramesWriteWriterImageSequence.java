/*
 * Writes frames as separate image files instead of piping them to ffmpeg. For every output pipe,
 * it asks that pipe's OutputCodecVideoAsFrames codec to write the frame once per unit of its
 * output multiply count. Files are numbered by the running framesCntTotal. Every returned path is
 * collected in writtenFiles, and postProcess hands the whole list and the job to the codec.
 */
package org.op.video.processor.ffmpeg;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.video.job.Job;
import org.op.video.job.codec.OutputCodecVideo;
import org.op.video.job.codec.OutputCodecVideoAsFrames;
import org.op.video.processor.Image2Process;
import org.opencv.core.Size;

public class QpVideoFramesWriteWriterImageSequence extends QpVideoFramesWriteWriter {
	private List<String> writtenFiles = new ArrayList<>();
	public QpVideoFramesWriteWriterImageSequence(final OrderedQueue outQueue, final Job job, final Size prescaleSize, final boolean areWorkingFilesUsed) {
		super(outQueue, job, prescaleSize, areWorkingFilesUsed);
	}

	@Override
	protected int getNrOfThreads() {
		return 1;
	}

	@Override
	protected String getThreadPoolName() {
		return this.getClass().getName();
	}

	@Override
	protected void initFfmpeg() {
		// no ffmpeg is required
	}

	@Override
	protected void postProcess(final OutputCodecVideo outCodec) {
		if(outCodec instanceof OutputCodecVideoAsFrames) {
			((OutputCodecVideoAsFrames) outCodec).postProcess(this.writtenFiles ,this.job);
		}
	}
	@Override
	protected Throwable process(final QueueElement element) {
		try {
			final Image2Process img2Process;
			img2Process = (Image2Process) element;
			// Example: a multiply count of 3 with two pipes writes six files and raises
			// framesCntTotal by 3; a count of 0 writes nothing and only releases the Mat.
			for(int i = 0; i < img2Process.getOutputMultiplyCount(); i++) {
				for(final OutPipe output : this.outPipes) {
					// Every pipe's codec must be a frame writer, or the ClassCastException is
					// logged and returned as the error.
					final OutputCodecVideoAsFrames outCodec = (OutputCodecVideoAsFrames) output.video;
					
					final String writtenFile = outCodec.write(img2Process.getJob(), img2Process.getMat(), false, this.framesCntTotal);
					this.writtenFiles.add(writtenFile);
				}
				this.framesCntTotal++;
			}
			CvTools.release(img2Process.getMat());
		}
		catch(final Exception e) {
			JavaApplication.log(e);
			return e;
		}
		return null;
	}

}
