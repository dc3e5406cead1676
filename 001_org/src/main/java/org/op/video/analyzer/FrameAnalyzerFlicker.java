/*
 * Records the mean of the first channel for each grayscale frame in a single-threaded pipeline
 * stage, then forwards or frees the frame. process keeps the previous frame across calls so it can
 * be released once the next frame arrives. The per-frame values collect in exposureDifferences,
 * and putResults writes nothing to the job.
 */
package org.op.video.analyzer;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.general.RandomError;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.video.job.Job;
import org.opencv.core.Core;
import org.opencv.core.Mat;

@Deprecated
public class FrameAnalyzerFlicker extends FrameAnalyzer
{
	private Mat					currentMat		= null;
	private Mat					previousMat		= null;
	private final List<ExposureDifference>	exposureDifferences	= new ArrayList<ExposureDifference>();

	public FrameAnalyzerFlicker(FrameAnalyzers container) { super(container); }

	@Override
	protected void finishProcessing() { }

	/**
	 * Wraps the frame together with the mean of its first channel. Any exception yields an empty
	 * ExposureDifference instead of propagating.
	 */
	private static ExposureDifference measureExposure(final Mat image)
	{
		try
		{
			ExposureDifference result = new ExposureDifference();
			result.setLumaImg(image);
			result.setMeanLuminance(Core.mean(image).val[0]);
			return result;
		}
		catch (final Exception ex)
		{
			return new ExposureDifference();
		}
	}

	@Override
	protected int getNrOfThreads() { return 1; }

	@Override
	protected String getThreadPoolName() { return getClass().getName(); }

	@Override
	protected Throwable process(QueueElement element)
	{
		try
		{
			new ExposureDifference();
			element = (QueueElement) RandomError.makeNull(element, 0.0);
			currentMat = (Mat) element.getElement();
			if (previousMat == null)
			{
				previousMat = currentMat;
			}
			final Mat prevMat = previousMat;
			final ExposureDifference exposur = FrameAnalyzerFlicker.measureExposure(currentMat);
			exposureDifferences.add(exposur);

			// The previous frame is freed only when it is a different object and frames are not
			// forwarded, because a forwarded frame is still in use downstream.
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
	}
}
