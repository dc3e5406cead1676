/*
 * Runs a KNN background subtractor over a copy of each frame. It then attaches clones of the
 * foreground mask, the current frame and the previous frame to the element under the three meta
 * keys, for a later stage to read. A copy of the previous frame is held between calls on a single
 * thread; on the first frame it is the current copy itself.
 */
package org.op.video.analyzer;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;
import org.opencv.video.BackgroundSubtractor;
import org.opencv.video.Video;

public class FrameAnalyzerTransform2DBgFgSegmenter extends FrameAnalyzer
{
	public static final String			BGFG_META_STR					= "bgfgmask";
	public static final String			BGFG_CURMAT_STR					= "curmat";
	public static final String			BGFG_PREVMAT_STR				= "prevmat";

	private Mat							currentMat						= null;
	private Mat							previousMat						= null;

	/**
	 * KNN subtractor with a 100-frame history, a distance threshold of 200 and shadow detection
	 * turned on.
	 */
	private BackgroundSubtractor		backgroundSubtractor			= Video.createBackgroundSubtractorKNN(100, 200, true);
	private Mat							foregroundMask					= CvTools.createMat();

	public FrameAnalyzerTransform2DBgFgSegmenter(FrameAnalyzers container) { super(container); }

	@Override
	protected void finishProcessing() { }

	@Override
	protected int getNrOfThreads() { return 1; }

	@Override
	protected String getThreadPoolName() { return getClass().getName(); }

	@Override
	protected Throwable process(QueueElement element)
	{
		try
		{
			Image2Process ele = (Image2Process) element;
			currentMat = ele.getMat().clone();

			if (previousMat == null)
			{
				previousMat = currentMat;
			}

			// The model learns from frames 0 to 29 and then from every fifth frame (30, 35, ...).
			// Other frames reuse the last mask, and so does a failed update, which is only logged.
			if (element.getIndex() < 30 || element.getIndex() % 5 == 0)
			{
				try
				{
					backgroundSubtractor.apply(currentMat, foregroundMask);
				}
				catch (Exception ex)
				{
					JavaApplication.log(ex);
				}
			}

			{
				ele.setMeta(BGFG_META_STR, foregroundMask.clone());
				ele.setMeta(BGFG_CURMAT_STR, currentMat.clone());
				ele.setMeta(BGFG_PREVMAT_STR, previousMat.clone());
			}

			if (previousMat != currentMat)
			{
				// tracking needs two frames, so only the previous one is released
				CvTools.release(previousMat);
			}
			previousMat = currentMat;
			if (isAddToOut())
			{
				addToOutQueue(element);
			}
		}
		catch (final Exception ex)
		{
			JavaApplication.log(ex);
			pipeline.cancel(ex);
			return ex;
		}
		return null;
	}

	@Override
	public boolean requiresColor() { return false; }

	@Override
	public void putResults(Job job)
	{

	}
}
