/*
 * Temporal denoiser: each frame's L plane from Lab goes onto a shared queue. Once seven are
 * queued, processFrames runs fastNlMeansDenoisingMulti over the first seven and puts the result
 * back as the frame's L plane. Frames reach the multi-frame coordinator's output queue either
 * straight from denoise or from processFrames, which runs on an executor and is synchronized.
 * denoise blocks while more than seven luma planes are queued, and each processed frame removes
 * one.
 */
package org.op.video.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.threading.NpThreadPool;
import org.op.tools.threading.ThreadTools;
import org.op.video.processor.Image2Process;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class FilterDenoiseMultiCpu extends FilterDenoise {

	/**
	 * Luma planes waiting for processFrames: denoise fills it on the caller's thread and
	 * processFrames trims it on the executor's thread.
	 */
	private ConcurrentLinkedQueue<Mat> frameQueue = new ConcurrentLinkedQueue<>();
	private int radius;

	private final FilterNoiseMultiFrames multiFrames;
	
	public FilterDenoiseMultiCpu(double strength, FilterNoiseMultiFrames multiFrames) {
		setStrength(strength);
		this.multiFrames = multiFrames;
	}
	
		
	@Override
	public void denoise(final Image2Process img) {
		// Never denoise if noise is disabled
		if (!img.getJobParts().getNoise().isEnabled()) {
			// With noise disabled the frame still goes to the output queue, and no luma plane is
			// queued.
			multiFrames.addToOutQueue(img);
			return;
		}
		
		final Mat input = img.getMat();
		final Mat lumaOnly = CvTools.convertColorMode(input, Imgproc.COLOR_BGR2Lab);
		final List<Mat> luma2 = new ArrayList<>();
		Core.split(lumaOnly, luma2);
		Mat light = luma2.get(0);

		// Only L is kept; the a and b planes and the Lab image are released at once.
		luma2.remove(light);
		CvTools.release(luma2);
		CvTools.release(lumaOnly);
		frameQueue.add(light);
		
		// Frames with index below 3, or those arriving after the coordinator reports its input
		// processed, skip denoising, though their luma plane is still queued.
		if (img.getIndex() < 3 || multiFrames.isInQueueProcessed()) {
			multiFrames.addToOutQueue(img);
		} else {
			NpThreadPool.getInstance().getExecutor(getClass().getName() + "_innerprocess_" + hashCode(), 1).execute (new Runnable() {
				
				@Override
				public void run() {
					processFrames(img);
				}
			});
		}
		
		while (frameQueue.size() > 7 && !multiFrames.isCancelled()) ThreadTools.sleep();
	}
	
	private synchronized void processFrames(Image2Process img) {
		if (multiFrames.isCancelled()) return;
		while (frameQueue.size() < 7 && ! multiFrames.isCancelled() && !multiFrames.isInQueueProcessed()) {
			ThreadTools.sleep();
		}
		// Fewer than 7 frames after waiting means the run was cancelled or the input ended, so the
		// frame is passed through without being denoised unless the run was cancelled.
		if (frameQueue.size() < 7) {
			if (!multiFrames.isCancelled()) multiFrames.addToOutQueue(img);
			return;
		}

		// The search window is held to 3..13: radius 7 on a frame half the original width scales
		// to round(3.5)=4 and is kept, while a scaled 20 becomes 13.
		final int searchRadius = Math.min(13,  Math.max(3, getScaledRadius(radius, img)) );
		final List<Mat> frames = new ArrayList<>();
		frames.addAll(frameQueue);

		// Keep the first frames of the queue
		final List<Mat> frames2 = new ArrayList<>();
		for (int t = 0; t < 7; t++) {
			frames2.add( frames.get(t) );
		}

		// If still record skip line
		if (img.getOutputMultiplyCount() > 0) {
			
			// The multi-frame call denoises frame 3, the middle one, of the seven, using all seven
			// with h 200, template 7 and the clamped search window.
			final JMat result = CvTools.createMat();

			// denoise
			Photo.fastNlMeansDenoisingMulti(frames2, result, 3, frames2.size(), (float) 200, 7, searchRadius);
			final Mat mat = img.getMat();
			final Mat lab = CvTools.convertColorMode(mat, Imgproc.COLOR_BGR2Lab);
			final List<Mat> labChannels = new ArrayList<>();
			Core.split(lab, labChannels);
			labChannels.remove(0);
			labChannels.add(0, result);
			Core.merge(labChannels, lab);
			
			final Mat dst = CvTools.convertColorMode(lab, Imgproc.COLOR_Lab2BGR);
			CvTools.release(lab);
			CvTools.release(result);
			CvTools.release(labChannels);
			
			img.setMat(dst);
		}
		multiFrames.addToOutQueue(img);

		// Dropping the oldest luma plane after output slides the window by one and frees a blocked
		// denoise call.
		frameQueue.poll();
	}
	
	
	@Override
	public boolean isAsync() {
		return true;
	}
	
	@Override
	public void setStrength(double strength) {
		this.radius = (int)(3 * strength); // (There is no real scale)
		
		// Strength becomes an odd radius: strength 2 gives 6, then (6/2<<1)+1 = 7, and strength 0
		// gives 1.
		this.radius = (this.radius / 2 << 1 ) + 1;
	}
}
