/*
 * Refines a 2D transform between two frames by brute-force search on copies shrunk by
 * DEFAULT_SCALE. Each candidate warps the shrunken previous frame, takes its absolute difference
 * with the shrunken current frame and counts near-black pixels through FrameAnalyzerHistogram. The
 * candidate with the most near-black pixels wins.
 */
package org.op.video.analyzer;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.opencv.track.Trans2D;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageRegistration
{

	public static final double	DEFAULT_SCALE						= 8;
	public static final int		MAX_WINDOW							= 3;

	/**
	 * Sums histogram bins 0 to 5 of channel 0, which counts the pixels whose value is below 6.
	 */
	private static long countDarkPixels(Mat mat)
	{
		FrameAnalyzerHistogram analyzer = new FrameAnalyzerHistogram(0, null);
		long[] h = analyzer.getHistogram(mat);
		long min = 0;
		for (int i = 0; i < 6; i++)
		{
			min += h[i];
		}
		return min;
	}

	public Trans2D imageRegistration(Trans2D initialTrns, Mat previousMat, Mat currentMat, int maxWindow)
	{
		// A maxWindow of zero skips the search and returns the initial transform.
		if (maxWindow == 0)
		{
			return initialTrns;
		}

		int width = (int) (previousMat.width() / DEFAULT_SCALE);
		int height = (int) (previousMat.height() / DEFAULT_SCALE);
		Mat prevResize = CvTools.resize(previousMat, new Size(width, height));
		Mat currResize = CvTools.resize(currentMat, new Size(width, height));
		long c = System.currentTimeMillis();

		double n = 0.001;
		double step = 1.0 / 8.0;
		double stepA = 0.0003333333333333333;

		long maxBlackPixels = 0;
		Trans2D resultTrns = initialTrns;
		// Seven x and seven y offsets from -3/8 to 3/8 shrunken pixels cover up to 3 full pixels
		// each way. Combined with about seven angle offsets within ±0.001, that gives roughly 343
		// warps. If no candidate produces a dark pixel, the initial transform is returned.
		for (double sX = -3.0 * step; sX <= 3.0 * step; sX += step)
		{
			for (double sY = -3.0 * step; sY <= 3.0 * step; sY += step)
			{
				for (double sA = -n; sA <= n; sA += stepA)
				{
					Trans2D resize = new Trans2D(initialTrns.getX() / DEFAULT_SCALE + sX, initialTrns.getY() / DEFAULT_SCALE + sY, initialTrns.getA() + sA);
					if (sX == 0 && sY == 0)
					{
						sX = 0;
					}
					Mat m2 = resize.getMat();
					JMat warped = CvTools.createMat(prevResize.size(), prevResize.type());
					Imgproc.warpAffine(prevResize, warped, m2, prevResize.size(), Imgproc.INTER_CUBIC, Core.BORDER_CONSTANT, new Scalar(0, 0, 0));
					Core.absdiff(warped, currResize, warped);
					long darkPixels = countDarkPixels(warped);
					if (darkPixels > maxBlackPixels)
					{
						maxBlackPixels = darkPixels;
						// The winning translation is scaled back up by 8 to full-frame pixels.
						resultTrns = new Trans2D(resize.getX() * DEFAULT_SCALE, resize.getY() * DEFAULT_SCALE, resize.getA());
					}
					CvTools.release(m2);
					CvTools.release(warped);
				}
			}
		}
		CvTools.release(prevResize);
		CvTools.release(currResize);

		long e = System.currentTimeMillis();
		System.out.println("********* REG: " + (e - c) + "ms");
		return resultTrns;
	}
}
