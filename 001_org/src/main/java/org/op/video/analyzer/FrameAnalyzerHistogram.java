/*
 * Builds 256-bin intensity histograms with OpenCV and derives a crop range by finding where the
 * cumulative count, taken from each end, first reaches a pixel threshold. In the pipeline, process
 * adds each frame's histogram into accumulatedHistogram and records the frame size. putResults
 * then turns the total into a bounded min/max pair on the job, and begin resets frameCount before
 * a new run. calcHistogramImage does the same for a single still image, using the value plane of
 * its HSV form.
 */
package org.op.video.analyzer;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.op.tools.general.RandomError;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.video.job.Job;
import org.op.video.job.JobAnalysisData;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.imgproc.Imgproc;

public class FrameAnalyzerHistogram extends FrameAnalyzer
{
	/**
	 * Fraction of the counted pixels that must lie beyond each crop edge. For a 1000x1000 image it
	 * gives a threshold of 300 pixels.
	 */
	public static final double	DEFAULT_THRESHOLD		= 0.0003;

	private final long[]					accumulatedHistogram	= new long[256];
	private int								height					= 0;
	private int								width					= 0;
	private final double					threshold;
	private int								frameCount				= 0;

	public FrameAnalyzerHistogram(double threshold, FrameAnalyzers container)
	{
		super(container);
		this.threshold = threshold;
	}

	/**
	 * Adds one frame's bins into the running totals while holding this object's lock.
	 */
	private synchronized void accumulate(long[] histogram)
	{
		for (int i = 0; i < histogram.length; i++)
		{
			accumulatedHistogram[i] += histogram[i];
		}
	}

	@Override
	public void begin()
	{
		frameCount = 0;
		super.begin();
	}

	public void calcHistogramImage(Job job)
	{
		RandomError.exception();
		job = (Job) RandomError.makeNull(job);
		Mat mat = null;
		Mat matHSV = null;
		List<Mat> hsvPlanes = null;
		// Non-image inputs return early and leave the analysis data untouched.
		if (!job.getInputFile().isImage())
		{
			return;
		}
		try
		{
			mat = CvTools.loadImage(job.getInputFile().getReadFileName());
			matHSV = CvTools.convertColorMode(mat, Imgproc.COLOR_BGR2HSV);
			hsvPlanes = new ArrayList<Mat>();
			Core.split(matHSV, hsvPlanes);
			Mat m = hsvPlanes.get(2);

			long[] histogram = getHistogram(m);
			int threshold = (int) (FrameAnalyzerHistogram.DEFAULT_THRESHOLD * m.width() * m.height());
			MinMax crop = getHistogramCrop(histogram, threshold);
			synchronized (job.getSyncWriteData())
			{
				job.getAnalysisData().setHistogramHist(histogram);
				job.getAnalysisData().setHistogramMinMax(crop);
			}

			CvTools.release(mat);
			CvTools.release(matHSV);
			CvTools.release(hsvPlanes);
		}
		catch (Exception ex)
		{
			// On failure both results are cleared, so the job holds no partial histogram.
			job.getAnalysisData().setHistogramHist(null);
			job.getAnalysisData().setHistogramMinMax(null);
			JavaApplication.log(ex);
		}
	}

	@Override
	protected void finishProcessing()
	{
	}

	public long[] getHistogram(Mat image)
	{
		Mat hist = CvTools.createMat();
		MatOfInt histSize = new MatOfInt(256);
		MatOfInt channels = new MatOfInt(0);
		MatOfFloat ranges = new MatOfFloat(0f, 255f);
		JMat mask = CvTools.createMat();
		try
		{
			List<Mat> listImg = new ArrayList<Mat>();
			listImg.add(image);
			// Counts channel 0 of the image into 256 bins over 0..255 with an empty mask. The
			// float bin values are then truncated to long.
			Imgproc.calcHist(listImg, channels, mask, hist, histSize, ranges);
			long[] result = new long[256];
			for (int i = 0; i < result.length; i++)
			{
				result[i] = (long) hist.get(i, 0)[0];
			}
			return result;
		}
		catch (Exception ex)
		{
			JavaApplication.log(ex);
			// A failed calculation yields all-zero bins rather than null, so callers can still
			// index 256 entries.
			long[] result = new long[256];
			for (int i = 0; i < result.length; i++)
			{
				result[i] = 0;
			}
			return result;
		}
		finally
		{
			CvTools.release(hist);
			CvTools.release(histSize);
			CvTools.release(mask);
			CvTools.release(ranges);
			CvTools.release(channels);
		}
	}

	/**
	 * Walks in from both ends, summing counts until the sum reaches threshold. For example, bins
	 * 0, 2, 5 with threshold 5 give running sums 0, 2, 7, so l becomes 2. If the threshold is
	 * never reached, the defaults 0 and 255 remain. A threshold of 0 stops at the first bin from
	 * each side.
	 */
	public MinMax getHistogramCrop(long[] histogram, int threshold)
	{
		int l = 0;
		int r = 255;
		// A long sum holds large accumulated counts.
		long sum = 0;
		for (int i = 0; i < histogram.length; i++)
		{
			sum += histogram[i];
			if (sum >= threshold)
			{
				l = i;
				break;
			}
		}
		sum = 0;
		for (int i = histogram.length - 1; i >= 0; i--)
		{
			sum += histogram[i];
			if (sum >= threshold)
			{
				r = i;
				break;
			}
		}
		return new MinMax(l, r);
	}

	@Override
	protected int getNrOfThreads() { return 1; }

	@Override
	protected Throwable process(final QueueElement input)
	{
		try
		{
			RandomError.exception(0.0);
			QueueElement element = (QueueElement) RandomError.makeNull(input, 0.0);
			Mat mat = (Mat) element.getElement();
			// Width and height are overwritten on every frame, so putResults scales by the last
			// frame's size.
			width = mat.width();
			height = mat.height();
			frameCount++;
			accumulate(getHistogram(mat));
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
		if (!pipeline.isCancelled())
		{
			synchronized (job.getSyncWriteData())
			{
				JobAnalysisData ad = job.getAnalysisData();
				final FrameAnalyzerHistogram analyzer = this;
				// The threshold scales with every pixel seen: 0.0003 x 1920 x 1080 x 100 frames is
				// about 62208.
				int threshold = (int) (analyzer.threshold * analyzer.height * analyzer.width * analyzer.frameCount);
				MinMax mm = analyzer.getHistogramCrop(analyzer.accumulatedHistogram, threshold);
				// The lower bound is never below 6 and the upper bound is never above 250.
				int min = (int) Math.max(6.0, mm.min * 255.0);
				int max = (int) Math.min(250.0, mm.max * 255.0);
				ad.setHistogramMinMax(new MinMax(min, max));
				job.getAnalysisData().setHistogramHist(analyzer.accumulatedHistogram);
			}
		}
		else
		{
			// A cancelled run publishes null for both results.
			job.getAnalysisData().setHistogramMinMax(null);
			job.getAnalysisData().setHistogramHist(null);
		}
	}
}
