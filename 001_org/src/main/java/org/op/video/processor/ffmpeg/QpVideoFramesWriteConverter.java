/*
 * Prepares decoded frames for writing. It is a two-thread queue stage that takes each
 * Image2Process and swaps in an error image when its Mat is empty. It then resizes the frame to
 * the codec-fixed output size, unless resizing was disabled. Finally it either encodes the frame
 * to bytes through the output codec's frame encoder or keeps the resized Mat. Frames whose output
 * multiply count is not positive are only released. In both branches the element is passed on to
 * the out queue; an exception is returned instead of thrown.
 */
package org.op.video.processor.ffmpeg;

import org.op.opencv.CvTools;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.Job;
import org.op.video.job.codec.IFrameEncoder;
import org.op.video.job.codec.OutputCodecVideo;
import org.op.video.processor.Image2Process;
import org.op.video.processor.VideoFrameResizer;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class QpVideoFramesWriteConverter extends QueueProcessor {
	private final OutputCodecVideo outCodec;
	private VideoFrameResizer frameResizer = new VideoFrameResizer();

	public QpVideoFramesWriteConverter(final OrderedQueue outQueue, final Job job) {
		super(outQueue);
		this.outCodec = (OutputCodecVideo) job.getOutputSettings().getOutCodec();
	}
	
	@Override
	public void begin() {
		super.begin();
	}
	public void disableResizing() {
		// With the resizer set to null, process skips resizing and hands the frame on at its
		// current size.
		this.frameResizer = null;
	}
	
	@Override
	protected void finishProcessing() {
		
	}

	@Override
	protected int getNrOfThreads() {
		return 2;
	}

	@Override
	protected String getThreadPoolName() {
		return this.getClass().getName();
	}

	@Override
	protected Throwable process(final QueueElement element) {
		try {
			final Image2Process img;
			// A count of zero means the frame produces no output, so only its Mat is freed, but
			// the element still moves on.
			if((img = (Image2Process) element).getOutputMultiplyCount() > 0) {
				Mat outImg;
				if(CvTools.isEmpty(outImg = img.getMat())) {
					// The error image is cloned because outImg is released after encoding, which
					// must not free the shared IMGPROCERR.
					img.setMat(outImg = CvTools.clone(CvTools.IMGPROCERR));
				}
				Size outSize;
				final Job job;
				outSize = (job = img.getJob()).getOutputSettings().getOutSizeFixedForCodec();
				if(this.frameResizer != null) outImg = this.frameResizer.resize(job, outImg, outSize);
				
				IFrameEncoder encoder;
				if((encoder = this.outCodec.getFrameEncoder()) != null) {
					img.setMeta("bytebuffer", encoder.getData(outImg));
					// The encoded bytes now carry the frame, so the Mat is no longer needed.
					CvTools.release(outImg);
				}
				else img.setMat(outImg);
			}
			else CvTools.release(img.getMat());
			this.addToOutQueue(img);
		}
		catch(final Exception e) {
			return e;
		}
		return null;
	}
}
