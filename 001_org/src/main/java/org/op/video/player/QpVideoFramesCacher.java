/*
 * Last, single-threaded pipeline stage: it turns each processed frame plus its saved original into
 * a CachedFrame and adds it to the buffer's frames cache. Adding waits while the cache is full; a
 * refused add returns an error so the stage stops, and cancelling also stops the buffer, which
 * cancels and clears its cache.
 */
package org.op.video.player;

import org.op.opencv.CvTools;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;

public class QpVideoFramesCacher extends QueueProcessor {

	private VideoFramesBuffer buffer;

	public QpVideoFramesCacher(Job job, OrderedQueue queue, VideoFramesBuffer buffer, int startFramesIndex,
			int fileIndexMax) {
		super(queue);
		this.buffer = buffer;
	}

	@Override
	public void cancel(Exception e) {
		// Only the first cancel stops the buffer.
		if (!canceled) {
			super.cancel(e);

			// stop the buffer and free its cache
			buffer.stop();
		}
	}

	@Override
	protected void finishProcessing() {

	}

	@Override
	protected int getNrOfThreads() {
		return 1;
	}

	@Override
	protected String getThreadPoolName() {
		return getClass().getName();
	}

	@Override
	protected Throwable process(QueueElement queueElement) {

		Image2Process img = (Image2Process) queueElement;
		if (img != null)
			if (img.getMat() != null) {
				// create a new cached frame to store the image in the
				// puffer!
				Mat image = img.getMat();
				Mat original = (Mat) img.getMeta("originalframe");

				CachedFrame cf = new CachedFrame(img.getFrameIndex(), original, image, img.getOutputMultiplyCount());

				// Both mats can be released here because the CachedFrame constructor has already
				// turned them into images.
				CvTools.release(image);
				CvTools.release(original);

				if (!buffer.getFramesCache().addFrame(cf))
					// this error stores that the thread must get stopped
					return new Exception("vfBuffer.getFramesCache().addFrame(cf)==FALSE");
			}

		return null;
	}
}
