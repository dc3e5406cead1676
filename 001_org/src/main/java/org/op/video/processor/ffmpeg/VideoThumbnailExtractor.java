/*
 * Runs a two-stage pipeline. The first stage decodes a job's video into small frames at the
 * thumbnail fps, starting from the thumbnail seek position. The second stage feeds those frames to
 * a thumbnail processor. getExtractor cancels the previous extractor before creating a new one, so
 * at most one pipeline started through it stays active. beginExtractThumbnails loads the thumbnail
 * state and returns at once if no thumbnails are required. A cancel with a cause marks the
 * thumbnails unfinished, and setup errors are only logged.
 */
package org.op.video.processor.ffmpeg;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.app.JavaApplication;
import org.op.tools.misc.StringTools;
import org.op.tools.numbers.MathTools;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.pipeline.PipelineProcessor;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.Job;
import org.op.video.processor.image.QpVideoThumbnailProcessor;
import org.opencv.core.Size;

public class VideoThumbnailExtractor {

	public static VideoThumbnailExtractor getExtractor() {
		// Cancelling the old instance first stops two thumbnail pipelines from running at once.
		if(instance != null) instance.cancel();
		return instance = new VideoThumbnailExtractor();
	}
	private static VideoThumbnailExtractor instance = null;
	private PipelineProcessor processor = new PipelineProcessor();

	/**
	 * Private, so instances come only from getExtractor.
	 */
	private VideoThumbnailExtractor() {}
	
	public void beginExtractThumbnails(final Job job) {
		job.getVideoThumbnails().load();
		if(!job.getVideoThumbnails().isRequired()) return;
		try {
			final Size osize = job.getOriginalSize();
			// Example: 1920x1080 gives a ratio of about 1.78 and a height of 72, while 640x480
			// gives 96.
			final double wh = osize.width / osize.height;
			final int targetScaleFactor = 128;
			int targetWidth = targetScaleFactor;
			int targetHeight = (int) (targetScaleFactor / wh);
			// Shifting after halving drops an odd height to the even number below it, for example
			// 73 becomes 72.
			targetHeight = targetHeight / 2 << 1;
			
			targetWidth = MathTools.getAsMultipleOf(targetWidth, 8);
			targetHeight = MathTools.getAsMultipleOf(targetHeight, 2);
			
			final QpVideoFramesReaderToMat reader;
			// The seek goes before the input and the fps and size go on the output. The cast
			// requires getReader to return an instance of the class it is given.
			reader = (QpVideoFramesReaderToMat) QpVideoFramesReaderBase.getReader(job, new String[] {"-ss", job.getVideoThumbnails().getVideoSeek()}, new String[] {"-r", job.getVideoThumbnails().getFpsStr(), "-s", StringTools.toSizeString(targetWidth, targetHeight)}, "thumbnails", QpVideoFramesReaderToMat.class, 0);
			
			
			// The tiler consumes the reader's out queue, which is why the reader is placed first
			// in the processor list.
			final QpVideoThumbnailProcessor qpVideoTiler = new QpVideoThumbnailProcessor(reader.getOutQueue(), job);
			qpVideoTiler.observersFinished.add(new Delegs.VoidObserver() {
				@Override
				public void invoke() {
				}
			});
			this.processor.observersCancelCause.add(new Delegs.ExceptionObserver() {
				@Override
				public void invoke(final Exception data) {
					// On a cancel with a cause, the thumbnails are flagged as not finished.
					job.getVideoThumbnails().setFinishedV(false);
					
				}
			});
			final List<QueueProcessor> procs = new ArrayList<>();
			procs.add(reader);
			procs.add(qpVideoTiler);
			this.processor.setProcessors(procs);
			this.processor.begin();
		} catch (final Exception e) {
			JavaApplication.log(e);
		}
	}

	public void cancel() {
		try {
			// A failed cancel is logged, so getExtractor can still create the new instance.
			this.processor.cancel();
		} catch (final Exception e) {
			JavaApplication.log(e);
		}
	}

}
