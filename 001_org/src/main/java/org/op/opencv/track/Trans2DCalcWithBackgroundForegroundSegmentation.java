/*
 * Estimates the camera motion between two grayscale frames while leaving out points on a moving
 * foreground. getTrans finds corners in the next frame and tracks them back into the previous
 * frame with pyramidal Lucas-Kanade flow. It then passes the pairs to filterMatches, which cleans
 * the foreground mask with erosion and dilation and asks selectInliers to keep only pairs whose
 * motion length is typical and that lie away from the image border. The surviving pairs feed a
 * rigid estimate, whose matrix is turned into an offset and an angle. Any failure yields a zero
 * transformation, and the finally block releases the native matrices.
 */
package org.op.opencv.track;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.op.tools.misc.StringTools;
import org.op.tools.numbers.Statistics;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;
import org.opencv.video.Video;

/**
 * Calculates 2D transformations from one frame to another one.
 */
public class Trans2DCalcWithBackgroundForegroundSegmentation
{
	/**
	 * Returns null instead of throwing, both for null or empty inputs and for any estimation
	 * error, so callers test a single failure value. With fullAffine false, the 2x3 result holds
	 * only rotation, uniform scale and translation.
	 */
	private static Mat estimateRigid(Mat points1, Mat points2)
	{
		if (points1 == null || points1.width() <= 0 || points1.height() <= 0 ||
			points2 == null || points2.width() <= 0 || points2.height() <= 0)
			return null;
		
		try
		{
			return Video.estimateRigidTransform(points1, points2, false);
		}
		catch (Exception ee)
		{
			JavaApplication.log(ee.getMessage() + ": " + points1 + ", " + points2 + StringTools.toStringWithStackTrace(ee));
			return null;	
		}
	}
	
	/**
	 * Reads the first channel at the point, with coordinates truncated to whole pixels. Outside
	 * the image or on any read failure it returns 0, which callers treat as background because it
	 * is below 250.
	 */
	private static double pixelValue(Mat image, Point point)
	{
		int x = (int)point.x;
		int y = (int)point.y;
		
		double color = 0;
		
		try
		{
			if (image != null && y >= 0 && y < image.rows() && x >= 0 && x < image.cols() && image.get(y, x) != null)
				color = image.get(y, x)[0];
		}
		catch (Exception ee)
		{
		}
		
		return color;
	}
	
	private static float[] pointDistances(Point[] pointsPrev, Point[] pointsNext)
	{
		int len = pointsPrev.length;
		float distances[] = new float[len];
		
		for (int ii = 0; ii < len; ii++)
			distances[ii] = (float) Math.sqrt(Math.pow(pointsNext[ii].x - pointsPrev[ii].x, 2) + Math.pow(pointsNext[ii].y - pointsPrev[ii].y, 2));
		
		return distances;
	}
	
	/**
	 * A pair is considered only if its status is set, its point lies inside the mask and the mask
	 * value there is below 250. If fewer than 3 pairs qualify, or they make up under a third of
	 * all tracked pairs (for example 3 of 10 gives 0.3), the all-false array is returned and no
	 * pair survives.
	 */
	private static boolean[] selectInliers(Mat foreground, float[] distances, Point[] corners, byte[] status)
	{
		List<Double> histogram = new ArrayList<Double>();
		boolean inliners[] = new boolean[status.length];
		boolean outliners[] = new boolean[status.length];
		for (int ii = 0; ii < inliners.length; ii++)
		{
			inliners[ii] = false;
			outliners[ii] = false;
		}
		
		int cntCorners = 0;
		
		for (int ii = 0; ii < status.length; ii++)
			if (status[ii] > 0)
			{
				cntCorners++;
				
				Point point = corners[ii];
				
				if (point.x < 0 || point.y < 0 || point.x >= foreground.width() || point.y >= foreground.height())
				{
					outliners[ii] = true;
					continue;
				}
				
				double color = pixelValue(foreground, point);
				
				if (color < 250)
				{
					outliners[ii] = false;
					histogram.add((double) distances[ii]);
				}
				else
					outliners[ii] = true;
			}
		
		int cntFeatures = histogram.size();
		float factor = 0.33f;
		
		if (cntFeatures < 3)
			return inliners;
		
		float used = (float)(histogram.size()) / cntCorners;
		
		if (used < factor)
			return inliners;
		
		Statistics stat = new Statistics(histogram.toArray(new Double[histogram.size()]));
		double stdev = stat.getStdDev();
		double mean = stat.getMean();
		double median = stat.getMedian();
		
		// distance of each usable corner to the nearest image border, relative to the standard deviation
		double zscore[] = new double[distances.length];
		for (int ii = 0; ii < distances.length; ii++)
		{
			if (status[ii] > 0 && !outliners[ii])
			{
				zscore[ii] = Math.min(Math.min(Math.abs(corners[ii].x), Math.abs(corners[ii].x - foreground.width())), Math.min(Math.abs(corners[ii].y), Math.abs(corners[ii].y - foreground.height()))) / stdev;
			}
			else
			{
				zscore[ii] = -1;
			}
		}
		double zscoreMean = averageNonNegative(zscore);
		
		for (int ii = 0; ii < distances.length; ii++)
		{
			if (status[ii] > 0 && !outliners[ii])
			{
				// Keeps a pair only when its motion length is within one standard deviation of the
				// mean, at most 110% of the median, and its border distance is at least the
				// average. Example with mean 4, stdev 1 and median 4: a length of 5 passes the
				// first test (|5-4| = 1) but fails the second (5 > 4.4).
				if (Math.abs(distances[ii] - mean) <= stdev && zscore[ii] >= zscoreMean && distances[ii] <= median * 1.1)
					inliners[ii] = true;
				else
					inliners[ii] = false;
			}
		}
		
		
		return inliners;
	}
	
	/**
	 * Erodes the mask with a 5x5 kernel to drop small specks, then dilates it with a 20x20 kernel
	 * so foreground regions gain a margin. Returns two Point2f matrices in matching order, holding
	 * only pairs that pass selectInliers and sit on mask values below 250 at their second point.
	 */
	private static Mat[] filterMatches(MatOfByte status, MatOfPoint2f prevFeatures, MatOfPoint2f nextFeatures, Mat foreground)
	{
		ArrayList<Point> prevPointsFiltered = new ArrayList<Point>();
		ArrayList<Point> nextPointsFiltered = new ArrayList<Point>();
		
		Point prevFeaturesArr[] = prevFeatures.toArray();
		Point nextFeaturesArr[] = nextFeatures.toArray();
		byte statusArr[] = status.toArray();
		
		JMat erode = CvTools.createMat();
		JMat kernal = CvTools.createMat(new Size(5, 5), 0, new Scalar(1));
		
		Imgproc.erode(foreground, erode, kernal);
		
		JMat kernalDilate = CvTools.createMat(new Size(20, 20), 0, new Scalar(1));
		Imgproc.dilate(erode, erode, kernalDilate);
		
		CvTools.release(kernal);
		CvTools.release(kernalDilate);
		
		// From here on only the eroded copy is used, and that copy is what gets released after the
		// loop; the caller's mask is left alone.
		foreground = erode;
		float distances[] = pointDistances(prevFeaturesArr, nextFeaturesArr);
		boolean inliners[] = selectInliers(foreground, distances, nextFeaturesArr, statusArr);
		
		for (int ii = 0; ii < statusArr.length; ii++)
		{
			if (statusArr[ii] > 0 && pixelValue(foreground, nextFeaturesArr[ii]) < 250 && inliners[ii])
			{
				prevPointsFiltered.add(prevFeaturesArr[ii]);
				nextPointsFiltered.add(nextFeaturesArr[ii]);
			}
			
			
		}
		CvTools.release(foreground);
		Mat prevPreparedFiltered = Converters.vector_Point2f_to_Mat(prevPointsFiltered);
		Mat nextPreparedFiltered = Converters.vector_Point2f_to_Mat(nextPointsFiltered);
		
		return new Mat[] {prevPreparedFiltered, nextPreparedFiltered};
	}

	/**
	 * Negative entries are the -1 markers for unusable corners and are skipped; the method returns
	 * 0 when nothing qualifies.
	 */
	private static double averageNonNegative(double[] arr)
	{
		double result = 0.0;
		
		int cnt = 0;
		
		for (int ii = 0; ii < arr.length; ii++)
			if (arr[ii] >= 0)
			{
				result += arr[ii];
				cnt++;
			}
		
		if (cnt > 0)
			return result / cnt;
		else
			return 0.0;
	}
	
	/**
	 * The estimate maps points of nextGray onto prevGray, because corners are found in nextGray
	 * and tracked into prevGray.
	 */
	public Trans2D getTrans(Mat prevGray, Mat nextGray, Mat foreground, int callCount)
	{
		MatOfPoint nextCorners = new MatOfPoint();
		MatOfPoint2f prevFeatures = new MatOfPoint2f();
		MatOfByte status = new MatOfByte();
		MatOfFloat err = new MatOfFloat();
		MatOfPoint2f nextFeatures = new MatOfPoint2f();
		
		// Both entries start as null so the finally block can still run when an exception occurs
		// before filterMatches assigns them.
		Mat[] points = {null, null};
		Mat res = CvTools.createMat();
		
		try
		{
			Imgproc.goodFeaturesToTrack(nextGray, nextCorners, 400, 0.01, 30);
			
			nextFeatures.fromArray(CvTools.getPoint2f(nextCorners).toArray());
			
			TermCriteria termcrit = new TermCriteria(3, 30, 0.001); // CV_TERMCRIT_ITER | CV_TERMCRIT_EPS
			// Tracks each corner of nextGray into prevGray; status marks the pairs the flow found.
			Video.calcOpticalFlowPyrLK(nextGray, prevGray, nextFeatures, prevFeatures, status, err, new Size(21, 21), 5, termcrit, 8, 0.001);
			
			points = filterMatches(status, nextFeatures, prevFeatures, foreground);
			
			// in early frames without usable features, estimate from the whole images
			if (points[0].total() == 0 && callCount < 15)
				res = estimateRigid(nextGray, prevGray);
			else
			{
				// With fewer than 5 pairs, or with no pairs once callCount reaches 15, a zero
				// transformation is returned without estimating.
				if (points[0].total() < 5)
				{
					return new Trans2D(0,0,0);
				}
					
				res = estimateRigid(points[0], points[1]);
			}
				
			// An empty matrix is how estimateRigidTransform reports that it found no transform.
			if (res == null || res.total() == 0 || res.get(0, 0) == null)
			{
				return new Trans2D(0,0,0);
			}
			else
			{
				double dx = res.get(0, 2)[0];
				double dy = res.get(1, 2)[0];
				double da = Math.atan2(res.get(1, 0)[0], res.get(0, 0)[0]);
				// The angle comes from atan2(m10, m00). The scale is the length of the first row,
				// signed by m00.
				double ds = Math.signum(res.get(0, 0)[0]) * Math.sqrt(Math.pow(res.get(0, 0)[0], 2) + Math.pow(res.get(0, 1)[0], 2));
				
				// Adds (scale - 1) times half the frame size to the translation; for example,
				// width 640, scale 1.01 and dx 2 give 2 + 0.01 * 320 = 5.2.
				return new Trans2D(dx + (ds - 1) * prevGray.width() / 2, dy + (ds - 1) * prevGray.height() / 2, da);
			}
		}
		catch (Exception e)
		{
			return new Trans2D(0,0,0);
		}
		finally
		{
			// The inner try keeps a failing release from replacing the value already being
			// returned.
			try
			{
				CvTools.release(nextCorners);
				CvTools.release(prevFeatures);
				CvTools.release(status);
				CvTools.release(err);
				CvTools.release(nextFeatures);
				CvTools.release(points[0]);
				CvTools.release(points[1]);
				CvTools.release(res);
			}
			catch (Exception ee)
			{
			}
		}
	}
}
