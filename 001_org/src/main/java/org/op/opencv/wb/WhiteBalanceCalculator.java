/*
 * Applies a gray-world white balance to a BGR image and measures how far it moves the mean Lab a
 * and b values. The shifts come back as integer offsets, and any failure returns zero shift.
 */
package org.op.opencv.wb;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class WhiteBalanceCalculator
{
	public static int[] calcAutoWhiteBalance(Mat image)
	{
		try
		{
			Mat y = CvTools.convertColorMode(image, Imgproc.COLOR_BGR2GRAY);
			
			double averageGreyIntensity = Core.mean(y).val[0];
			
			List<Mat> rgb = new ArrayList<>();
			Core.split(image, rgb);
			
			for (int i=0;i<3;i++) 
			{
			    double averageChannelIntensity = Core.mean(rgb.get(i)).val[0];
			    // Each channel is scaled so that its mean matches the gray mean. For example, a
			    // gray mean of 100 and a blue mean of 80 give k = 1.25, and 8-bit values saturate
			    // at 255.
			    double k = averageGreyIntensity / averageChannelIntensity;
			    Core.multiply(rgb.get(i), new Scalar(k), rgb.get(i));
			}
	
			JMat balancedImage = CvTools.createMat();
			
			Core.merge(rgb, balancedImage);
			
			CvTools.release(y);
			CvTools.release(rgb);
	
			double[] start = getChannelMeans(image);
			double[] end = getChannelMeans(balancedImage);
			
			CvTools.release(balancedImage);
			// Returns the b shift first and the a shift second, each truncated toward zero by the
			// int cast.
			return new int[] { (int)(end[2]-start[2]),
							   (int)(end[1]-start[1]) };
		}
		catch (Exception e)
		{
			JavaApplication.log(e);
			// Any failure, such as an image without three channels, yields no correction.
			return new int[] { 0,0 };
		}
	}

	/**
	 * Returns the mean L, a and b of the image, releasing the converted image and its channels
	 * before returning.
	 */
	private static double[] getChannelMeans(Mat image)
	{
		Mat yuvimage = CvTools.convertColorMode(image, Imgproc.COLOR_BGR2Lab);
		List<Mat> yuv = new ArrayList<>();
		
		Core.split(yuvimage, yuv);
		
		double[] res = new double[3];
		
		for (int i=0;i<3;i++) 
		{
			res[i] = Core.mean(yuv.get(i)).val[0];
			CvTools.release(yuv.get(i));
		}
		CvTools.release(yuvimage);
		CvTools.release(yuv);
		return res;
	}
}
