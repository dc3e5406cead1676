package org.op.opencv.track;

import java.util.ArrayList;

import org.op.opencv.CvTools;
import org.op.tools.misc.StringTools;
import org.opencv.core.CvType;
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
 * Representation of 2D transformations.
 */
@Deprecated
public class Trans2D_OutMark
{

	private final static int SIZE = 4;
	/**
	 * This counter is shared by all callers and is never reset.
	 */
	private static int callCount = 0;
	
	/**
	 * Default constructor.
	 * 
	 * @param x - offset in the x axis.
	 * @param y - offset in the y axis.
	 * @param a - angle in radiant.
	 */
	public Trans2D_OutMark(double x, double y, double a)
	{
		offsetX = x;
		offsetY = y;
		angle = a;
	}
	
	/**
	 * Constructor with maximal margin to left transformation.
	 * 
	 * @param x - offset in the x axis.
	 * @param y - offset in the y axis.
	 * @param a - angle in radiant.
	 * @param lastTrans - last transformation for evaluation of maximum allowed margin.
	 */
	public Trans2D_OutMark(double x, double y, double a, Trans2D_OutMark lastTrans)
	{
		if (lastTrans != null)
		{
			offsetX = limitToBound(x, lastTrans.getX());
			offsetY = limitToBound(y, lastTrans.getY());
			angle = limitToBound(a, lastTrans.getA());
		}
		else
		{
			offsetX = x;
			offsetY = y;
			angle = a;
		}
	}
	
	/**
	 * Constructor with maximal margin for limiting the current to given transformation.
	 * 
	 * @param current - current transformation.
	 * @param lastTrans - last transformation for evaluation of maximum allowed margin.
	 */
	public Trans2D_OutMark(Trans2D_OutMark current, Trans2D_OutMark lastTrans)
	{
		if (lastTrans != null)
		{
			offsetX = limitToBound(current.getX(), lastTrans.getX());
			offsetY = limitToBound(current.getY(), lastTrans.getY());
			angle = limitToBound(current.getA(), lastTrans.getA());
		}
		else
		{
			offsetX = current.getX();
			offsetY = current.getY();
			angle = current.getA();
		}
	}
	
	/**
	 * Limitation of current value to bound value with same absolute value.
	 * 
	 * @param current - current value for limitation.
	 * @param bound - value with maximal allowed absolute value.
	 * 
	 * @return current value limited to bound.
	 */
	private static double limitToBound(double current, double bound)
	{
		double absLimit = Math.abs(bound);
		
		if (current > 0 && current > absLimit)
			return absLimit;
		
		if (current < 0 && current < (-absLimit))
			return -absLimit;
		
		return current;
	}
	
	/**
	 * Calculates a list of good matches between keypoints of two frames.
	 * 
	 * @param status - status of correct matching.
	 * @param keypointsPrev - keypoints from previous image.
	 * @param keypointsNext - keypoints from next image.
	 */
	public static Mat[] getGoodMatchesMat(MatOfByte status, MatOfPoint2f keypointsPrev, MatOfPoint2f keypointsNext)
	{
		ArrayList<Point> prevPointsFiltered = new ArrayList<Point>();
		ArrayList<Point> nextPointsFiltered = new ArrayList<Point>();
		
		Point keypointsPrevArr[] = keypointsPrev.toArray();
		Point keypointsNextArr[] = keypointsNext.toArray();
		byte statusArr[] = status.toArray();
		
		for (int ii = 0; ii < statusArr.length; ii++)
		{
			if (statusArr[ii] > 0)
			{
				prevPointsFiltered.add(keypointsPrevArr[ii]);
				nextPointsFiltered.add(keypointsNextArr[ii]);
			}
		}
		
		Mat prevPreparedFiltered = Converters.vector_Point2f_to_Mat(prevPointsFiltered);
		Mat nextPreparedFiltered = Converters.vector_Point2f_to_Mat(nextPointsFiltered);
		
		return new Mat[] {prevPreparedFiltered, nextPreparedFiltered};
	}
	
	/**
	 * Sorts matched pairs into 4 groups by the position in the first Mat: 0 is top-right, 1
	 * bottom-right, 2 bottom-left and 3 top-left. Each group Mat is allocated at full size and
	 * then trimmed to its filled rows.
	 */
	private static Mat[][] splitByQuadrant(Mat prevPreparedFiltered, Mat nextPreparedFiltered, Size size)
	{
		Mat result[][] = new Mat[SIZE][2];
		int cntRows[] = {0, 0, 0, 0};
		
		for (int ii = 0; ii < SIZE; ii++)
			for (int jj = 0; jj < 2; jj++)
				result[ii][jj] = CvTools.createMat(prevPreparedFiltered.size(), prevPreparedFiltered.type());
		
		for (int ii  = 0; ii < prevPreparedFiltered.rows(); ii++)
		{
			int val = -1;
			
			double prevX = prevPreparedFiltered.get(ii, 0)[0];
			double prevY = prevPreparedFiltered.get(ii, 0)[1];
			
			if (prevX < size.width / 2)
			{
				if (prevY < size.height / 2)
					val = 3;
				else
					val = 2;
			}
			else
			{
				if (prevY < size.height / 2)
					val = 0;
				else
					val = 1;
			}
			
			result[val][0].put(cntRows[val], 0, prevPreparedFiltered.get(ii, 0));
			result[val][1].put(cntRows[val], 0, nextPreparedFiltered.get(ii, 0));
			
			cntRows[val]++;
		}
		for (int ii = 0; ii < SIZE; ii++)
		{
			result[ii][0] = result[ii][0].rowRange(0, cntRows[ii]);
			result[ii][1] = result[ii][1].rowRange(0, cntRows[ii]);
		}
		
		return result;
	}

	/**
	 * Calculates the transformation from one image to another one considering several topics. 
	 * 
	 * @param prevGray - image matrix of previous image to be tracked.
	 * @param nextGray - image matrix of subsequential image that translate from previous image.
	 * 
	 * @return transformation from previous image to next one.
	 */
	public static Trans2D_OutMark getTrans(Mat prevGray, Mat nextGray, Mat previousOnPrev, Mat currentOnPrev)
	{
		MatOfPoint nextCorners = new MatOfPoint();
		MatOfPoint2f nextFeatures = new MatOfPoint2f();
		MatOfByte status = new MatOfByte();
		MatOfFloat err = new MatOfFloat();
		MatOfPoint2f prevFeatures;
		
		prevGray.copyTo(previousOnPrev);
		nextGray.copyTo(currentOnPrev);
		
		Imgproc.goodFeaturesToTrack(nextGray, nextCorners, 200, 0.01, 30);
		prevFeatures = CvTools.getPoint2f(nextCorners);
		TermCriteria termcrit = new TermCriteria(TermCriteria.COUNT|TermCriteria.EPS, 20, 0.03);
		
		try
		{
			// The flow runs from nextGray to prevGray, with the corners taken from nextGray.
			Video.calcOpticalFlowPyrLK(nextGray, prevGray, prevFeatures, nextFeatures, status, err, new Size(30, 30), 5, termcrit, 0, 0.001);	
		}
		catch (Exception ee)
		{
			return new Trans2D_OutMark(0, 0, 0);
		}
		
		callCount++;
		
		Mat points[] = getGoodMatchesMat(status, prevFeatures, nextFeatures);
		
		Mat res = Video.estimateRigidTransform(points[0], points[1], false);
		
		if (res.get(0, 0) == null)
		{
			return new Trans2D_OutMark(0, 0, 0);
		}
		else
		{
			Mat quad[][] = splitByQuadrant(points[0], points[1], prevGray.size());
			
			for (int ii = 0; ii < SIZE; ii++)
				for (int jj = 0; jj < quad[ii][0].rows() && jj < quad[ii][1].rows(); jj++)
				{
					Point prev = new Point(quad[ii][0].get(jj, 0)[0], quad[ii][0].get(jj, 0)[1]);
					Point next = new Point(quad[ii][1].get(jj, 0)[0], quad[ii][1].get(jj, 0)[1]);
					// The circle radius grows with the quadrant, 4, 8, 12 or 16 pixels, so groups
					// can be told apart; next points are drawn darker than prev points.
					Imgproc.circle(previousOnPrev, next, (ii + 1) << 2, new Scalar(60));
					Imgproc.circle(previousOnPrev, prev, (ii + 1) << 2, new Scalar(160));
					Imgproc.line(previousOnPrev, prev, next, new Scalar(160));
				}
		}
		
		try
		{
			double dx = res.get(0, 2)[0];
			double dy = res.get(1, 2)[0];
			double da = Math.atan2(res.get(1, 0)[0], res.get(0, 0)[0]);
			double ds = Math.signum(res.get(0, 0)[0]) * Math.sqrt(Math.pow(res.get(0, 0)[0], 2) + Math.pow(res.get(0, 1)[0], 2));
			
			Trans2D_OutMark transFull = new Trans2D_OutMark(dx, dy, da);

			Imgproc.putText(previousOnPrev, "full: " + transFull.toString() + ", scale=" + StringTools.toString(ds, 2) + ", sw=" + StringTools.toString(ds * prevGray.width(), 2) + ", sh=" + StringTools.toString(ds * prevGray.height(), 2), new Point(20, 20), 0, 0.35, new Scalar(0));
			
			// The offset is corrected for scale about the image centre, as in the other getTrans
			// methods, and then rounded to whole pixels.
			Trans2D_OutMark transCurrent = new Trans2D_OutMark(Math.round(dx + (ds - 1) * prevGray.width() / 2), Math.round(dy + (ds - 1) * prevGray.height() / 2), da);
			
			Imgproc.putText(previousOnPrev, "full2: " + transCurrent.toString() + ", scale=" + StringTools.toString(ds, 2) + ", sw=" + StringTools.toString(ds * prevGray.width(), 2) + ", sh=" + StringTools.toString(ds * prevGray.height(), 2), new Point(20, 40), 0, 0.35, new Scalar(0));
			
			return transCurrent;
		}
		catch (Exception e)
		{
			return new Trans2D_OutMark(0, 0, 0);
		}
	}
	
	/**
	 * Angle.
	 */
	private final double angle;
	
	/**
	 * Offset in x axis.
	 */
	private final double offsetX;
	
	/**
	 * Offset in y axis.
	 */
	private final double offsetY;
	
	/**
	 * Returns the angle.
	 * 
	 * @return angle.
	 */
	public double getA()
	{
		return angle;
	}
	
	/**
	 * Generate matrix from trans record that rotates first and finaly translates.
	 * 
	 * @return 2x3 transformation matrix.
	 */
	public Mat getMat()
	{
		// Builds a pure rotation with a translation. The matrix has no scale, so a transform built
		// from an estimate with scale will not reproduce it.
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);

		Mat result = CvTools.createMat(2, 3, CvType.CV_64F);		
		result.put(0,  0, new double[] {cos});
		result.put(0,  1, new double[] {-sin});
		result.put(1,  0, new double[] {sin});
		result.put(1,  1, new double[] {cos});
		result.put(0,  2, new double[] {offsetX});
		result.put(1,  2, new double[] {offsetY});
	
		return result;
	}
	
	/**
	 * Returns the offset in x axis.
	 * 
	 * @return offset in x axis.
	 */
	public double getX()
	{
		return offsetX;
	}
	
	/**
	 * Returns the offset in y axis.
	 * 
	 * @return offset in y axis.
	 */
	public double getY()
	{
		return offsetY;
	}
	
	/**
	 * Returns the inverse 2D transformation.
	 * 
	 * @return inverse 2D transformation.
	 */
	public Trans2D_OutMark inv()
	{
		// Negates each part independently. This equals the true inverse only when the angle is 0.
		return new Trans2D_OutMark(-getX(), -getY(), -getA());
	}
	
	/**
	 * Returns the rotational part of the transformation.
	 * 
	 * @return the rotational part of the transformation.
	 */
	public Trans2D_OutMark rot()
	{
		return new Trans2D_OutMark(0, 0, getA());
	}
	
	/**
	 * String representation of the transformation.
	 */
	@Override
	public String toString(){

		StringBuilder sb = new StringBuilder();
		sb.append("Transformation2D: X="+ StringTools.toString(offsetX, 3) + ", Y=" + StringTools.toString(offsetY, 3)+", A="+ StringTools.toString(angle, 3)); 
		
		return sb.toString();
	}
	
	/**
	 * Returns the translational part of the transformation.
	 * 
	 * @return the translational part of the transformation.
	 */
	public Trans2D_OutMark trans(){
		return new Trans2D_OutMark(getX(), getY(), 0);
	}
	

}
