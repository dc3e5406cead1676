package org.op.video.player;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.op.tools.app.JavaApplication;
import org.op.tools.misc.StringTools;
import org.op.tools.numbers.MathTools;
import org.op.tools.threading.SemaphoreTools;
import org.op.tools.threading.pipeline.PipelineProcessor;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.QpVideoFramesReaderBase;
import org.op.video.processor.ffmpeg.QpVideoFramesReaderToMat;
import org.op.video.processor.image.QpFilterQueueBuilder;
import org.opencv.core.Size;

/**
 * A class to store several frames from a video as cached frame; there is always
 * just one frame buffer (singleton)
 * 
 */
public class VideoFramesBuffer {

	private static VideoFramesBuffer instance = null;

	/**
	 * Synchronized so only one instance exists; the old one is disposed, which cancels its
	 * pipeline and clears its cache.
	 */
	public static synchronized VideoFramesBuffer getNew() {
		if (instance != null)
			instance.dispose();

		return (instance = new VideoFramesBuffer());
	}

	FramesCache framesCache = null;
	int vidWidth = 800;
	PipelineProcessor pipeline = null;
	Job job = null;
	/**
	 * is the buffer currently caching frames?
	 */
	private volatile boolean running = false;
	/**
	 * has the buffer finished extracting the data from the video?
	 */
	private volatile boolean finished = false;
	/**
	 * -1 until set; FramesCache treats uncached indices below this as errors.
	 */
	volatile int startBufferFrameIndex = -1;
	/**
	 * the cacher that is currently setting up the cache for this buffer
	 */
	volatile QpVideoFramesCacher currentCacher = null;
	/**
	 * The semaphore to enshure that only one cacher is running on the instance
	 * videoframesbuffer
	 */
	final Semaphore semaphore = new Semaphore(1);

	/**
	 * if disposed, the thread should quit
	 */
	volatile boolean disposed = false;

	private VideoFramesBuffer() {
	}

	/**
	 * stops and disposes this instance
	 */
	public void dispose() {
		// Marked disposed before stopping so running threads can see they should quit.
		this.disposed = true;
		stop();
	}

	public QpVideoFramesCacher getCurrentCacher() {
		return currentCacher;
	}

	public FramesCache getFramesCache() {
		return framesCache;
	}

	public int getStartBufferFrameIndex() {
		return startBufferFrameIndex;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isRunning() {
		return running;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	/**
	 * sets the state of the buffer; Is running
	 * 
	 * @param run,
	 *            if true, the buffer is running and caching
	 * @param fin,
	 *            if true, the buffer had stopped and not running or stopable
	 */
	final void setState(boolean run, boolean fin) {
		running = run;
		finished = fin;
	}

	/**
	 * updates the vid with; returns true, if up to now there was a different one
	 * and a new one set
	 * 
	 * @param width
	 * @return
	 */
	public boolean setVidWidth(int width) {
		int newVidWidth;
		// Widths are kept as multiples of 8; the result is true only when the rounded width
		// changes.
		newVidWidth = MathTools.getAsMultipleOf(width, 8);
		boolean ret = newVidWidth != vidWidth;
		vidWidth = newVidWidth;
		return ret;
	}

	/**
	 * stops any running caching and starts reading, filtering and caching the frames from the given
	 * frame on, in the width set by setVidWidth
	 */
	public void startBuffering(int fromFrame) {
		if (!SemaphoreTools.acquire(semaphore))
			return;
		try {
			stop();
			startBufferFrameIndex = fromFrame;
			framesCache = FramesCache.getFramesCache(this);

			Size size = new Size(vidWidth, MathTools.getAsMultipleOf((int) (vidWidth / job.getOriginalAspectRatio()), 2));
			String[] paramsIn = new String[] { "-ss", StringTools.getMsToTimeString(QpVideoFramesReaderBase.getMsTimeStamp(fromFrame, job)) };
			String[] paramsOut = new String[] { "-s", StringTools.toSizeString(size.width, size.height) };
			QpVideoFramesReaderBase reader = QpVideoFramesReaderBase.getReader(job, paramsIn, paramsOut, "player", QpVideoFramesReaderToMat.class, fromFrame);
			reader.setSaveOriginalFrameToI2pMeta(true);
			// each frame is filtered with the cut section it lies in
			reader.setUseActiveCutSectionForEachFrame(true, fromFrame);

			List<QueueProcessor> processors = new ArrayList<QueueProcessor>();
			processors.add(reader);
			processors.addAll(new QpFilterQueueBuilder().getFilterers(reader.getOutQueue(), job, true, null, size));
			QpVideoFramesCacher cacher = new QpVideoFramesCacher(job, null, this, fromFrame, job.getFramesCount());
			processors.add(cacher);
			currentCacher = cacher;
			cacher.observersFinished.add(new CacherFinishedObserver(this, cacher));

			pipeline = new PipelineProcessor();
			pipeline.setProcessors(processors);
			setState(true, false);
			pipeline.begin();
		} catch (Exception e) {
			JavaApplication.log(e);
			setState(false, false);
		} finally {
			semaphore.release();
		}
	}

	/**
	 * ends (releases) all the data
	 */
	public void stop() {
		// Marked not running first, so FramesCache.getFrame throws for missing frames instead of
		// returning null.
		setState(false, false);
		if (pipeline != null)
			pipeline.cancel();
		// Dropping the cacher reference makes its finish observer leave the state untouched.
		currentCacher = null;
		if (framesCache != null) {
			// Cancel before clear so a blocked addFrame cannot refill the cleared map.
			framesCache.cancel();
			framesCache.clear();
		}
	}
}
