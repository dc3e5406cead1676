/*
 * Estimates frame-to-frame 2D motion while keeping a KNN background model, so the motion
 * calculation also receives a foreground mask. Each call updates the mask on selected frames,
 * computes the transform between the current and previous frame, scales its translation and
 * appends it to transforms. putResults then hands the list to the job, or null after a cancelled
 * run. The previous frame and the mask carry over from call to call on the one worker thread.
 */
package org.op.video.analyzer;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.track.Trans2D;
import org.op.opencv.track.Trans2DCalcWithBackgroundForegroundSegmentation;
import org.op.tools.app.JavaApplication;
import org.op.tools.general.RandomError;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.video.job.Job;
import org.opencv.core.Mat;
import org.opencv.video.BackgroundSubtractor;
import org.opencv.video.Video;

public class FrameAnalyzerTransform2DWithBackgroundForegroundSegmentation extends FrameAnalyzer
{
	private Mat						currentMat						= null;
	private Mat						previousMat						= null;
	private final List<Trans2D>		transforms						= new ArrayList<Trans2D>();
	private final double			scale;

	private BackgroundSubtractor	backgroundSubtractor			= Video.createBackgroundSubtractorKNN(100, 200, true);
	private Mat						foregroundMask					= CvTools.createMat();

	public FrameAnalyzerTransform2DWithBackgroundForegroundSegmentation(double scale, FrameAnalyzers container)
	{
		super(container);
		this.scale = scale;
	}

	@Override
	protected void finishProcessing() { }

	@Override
	protected int getNrOfThreads() { return 1; }

	@Override
	protected String getThreadPoolName() { return getClass().getName(); }

	//@formatter:off
	@Override
	protected Throwable process(QueueElement element)
	{
		try
		{
			RandomError.exception(0.0);
			element = (QueueElement) RandomError.makeNull(element, 0.0);
			currentMat = (Mat) element.getElement();
			
			if (previousMat == null)
			{
				previousMat = currentMat;
			}

			// Frames 0 to 29 always update the model; later frames update it only when the index
			// is a multiple of 5. Skipped frames reuse the mask from the last update, and a failed
			// update is logged and leaves the mask unchanged.
			if(element.getIndex() < 30 || element.getIndex() % 5 == 0)
			{
				try
				{
					backgroundSubtractor.apply(currentMat, foregroundMask);
				}
				catch(Exception ex)
				{
					JavaApplication.log(ex);
				}
			}

			// Translation is converted from frame pixels to the scale width. For example, scale
			// 1920 over a 640-pixel frame multiplies x and y by 3.
			double scal = scale / currentMat.width();
			Trans2D t = new Trans2DCalcWithBackgroundForegroundSegmentation().getTrans(currentMat, previousMat, foregroundMask, element.getIndex());
			t = new Trans2D(t.getX() * scal, t.getY() * scal, t.getA());
			transforms.add(t);

			if (previousMat != currentMat)
			{
				if(!isAddToOut())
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
	//@formatter:on

	@Override
	public boolean requiresColor() { return false; }

	@Override
	public void putResults(Job job)
	{
		synchronized (job.getSyncWriteData())
		{
			if (!pipeline.isCancelled())
			{
				job.getAnalysisData().setFrameTransList(transforms);
			}
			else
			{
				job.getAnalysisData().setFrameTransList(null);
			}
		}
	}
}
