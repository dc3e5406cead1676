/*
 * Estimates the 2D motion between each frame and the one before it, frame by frame, and collects
 * the results for the job. process runs on one thread, and currentMat and previousMat carry state
 * from call to call; the first frame is compared with itself. putResults hands the collected list
 * to the job, or null if the pipeline was cancelled.
 */
package org.op.video.analyzer;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.track.Trans2D;
import org.op.opencv.track.Trans2DCalc;
import org.op.tools.app.JavaApplication;
import org.op.tools.general.RandomError;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.video.job.Job;
import org.opencv.core.Mat;

public class FrameAnalyzerTransform2D extends FrameAnalyzer
{
	private Mat						currentMat	= null;
	private Mat						previousMat	= null;
	private final List<Trans2D>		transforms	= new ArrayList<Trans2D>();
	private final double			scale;

	public FrameAnalyzerTransform2D(double scale, FrameAnalyzers container)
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
			Mat prevMat = previousMat;

			// Translations are rescaled from frame pixels to the scale width while the angle is
			// kept. For example, a 480-pixel frame with scale 1920 multiplies x and y by 4.
			double scal = scale / currentMat.width();

			Trans2D t = new Trans2DCalc().getTrans(currentMat, prevMat, element.getIndex());
			t = new Trans2D(t.getX() * scal, t.getY() * scal, t.getA());
			transforms.add(t);

			// Frees the previous frame only if it is not the current one and nothing downstream
			// still holds it.
			if (previousMat != currentMat && !isAddToOut())
			{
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
