/*
 * Computes each frame's 2D motion from the mask, current-frame and previous-frame copies that
 * FrameAnalyzerTransform2DBgFgSegmenter attached to the element, so that stage must have run on
 * the same element first. The scaled transforms collect in a list. putResults hands that list to
 * the job, or null after a cancelled run.
 */
package org.op.video.analyzer;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.track.Trans2D;
import org.op.opencv.track.Trans2DCalcWithBackgroundForegroundSegmentation;
import org.op.tools.app.JavaApplication;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;

public class FrameAnalyzerTransform2DWithRegistration extends FrameAnalyzer
{
	private final List<Trans2D>		transforms	= new ArrayList<Trans2D>();
	private final double			scale;

	public FrameAnalyzerTransform2DWithRegistration(double scale, FrameAnalyzers container)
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
		Mat bgFgMask = null;
		Mat prevMat = null;
		Mat currentMat = null;
		try
		{
			// An element that is not an Image2Process, or that lacks the meta entries, throws here
			// or at the width call, which cancels the pipeline.
			Image2Process i2p = (Image2Process)element;
			bgFgMask = (Mat) i2p.getMeta(FrameAnalyzerTransform2DBgFgSegmenter.BGFG_META_STR);
			currentMat = (Mat) i2p.getMeta(FrameAnalyzerTransform2DBgFgSegmenter.BGFG_CURMAT_STR);
			prevMat = (Mat) i2p.getMeta(FrameAnalyzerTransform2DBgFgSegmenter.BGFG_PREVMAT_STR);
			double scal = scale / currentMat.width();
			Trans2D t = new Trans2DCalcWithBackgroundForegroundSegmentation().getTrans(currentMat, prevMat, bgFgMask, element.getIndex());
			t = new Trans2D(t.getX() * scal, t.getY() * scal, t.getA());
			transforms.add(t);
			if (isAddToOut())
			{
				addToOutQueue(element);
			}
			else
			{
				// When frames are not forwarded, the element's own frame is released here because
				// no later stage receives it.
				i2p.getMat().release();
			}
		}
		catch (final Exception ex)
		{
			JavaApplication.log(ex);
			pipeline.cancel(ex);
			return ex;
		}
		finally
		{
			// The attached copies are released on every path, after both success and failure.
			CvTools.release(currentMat);
			CvTools.release(prevMat);
			CvTools.release(bgFgMask);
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
