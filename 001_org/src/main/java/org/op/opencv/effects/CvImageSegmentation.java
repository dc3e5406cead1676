/*
 * Builds soft float masks from a single-channel gray image, with weight falling by a squared curve
 * from 1 at black (shadows) or at white (highlights) to 0 at a chosen gray threshold.
 */
package org.op.opencv.effects;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class CvImageSegmentation {
	
	/**
	 * Overwrites srcGray_32 in place with max(0, 1 - (p/t)²); with t = 120, a pixel of 60 gives
	 * 0.75 and any pixel of 120 or more gives 0.
	 */
	private static void thresholdSquaredDiff(Mat srcGray_32, int thresh_255) {
		int thresh_255Sq = thresh_255 * thresh_255;
		Mat temp = CvTools.createMat(srcGray_32.size(), CvType.CV_32FC1); // single-channel
		// (thresh^2 - pixel^2) / thresh^2, negative values clipped to zero
		Scalar scalar = new Scalar(thresh_255Sq, thresh_255Sq, thresh_255Sq);
		temp.setTo(scalar);
		Core.multiply(srcGray_32, srcGray_32, srcGray_32);
		Core.subtract(temp, srcGray_32, srcGray_32);
		Core.divide(srcGray_32, scalar, srcGray_32);
		Imgproc.threshold(srcGray_32, srcGray_32, 0.0, 1.0, Imgproc.THRESH_TOZERO);
		CvTools.release(temp);
	}
	
	public Mat getHighlightsMask(Mat image_gray, int threshold_255) {
		JMat highlightsMask = CvTools.createMat();
		image_gray.convertTo(highlightsMask, CvType.CV_32FC1);
		Core.absdiff(highlightsMask, new Scalar(255.0), highlightsMask);
		// Distance from white is tested against 255 - t; for t = 180, a pixel of 220 has distance
		// 35 and weight 1 - 35²/75² ≈ 0.78.
		thresholdSquaredDiff(highlightsMask, Math.abs(255 - threshold_255));
		return highlightsMask;
	}

	public Mat getShadowsMask(Mat image_gray, int threshold_255) {
		JMat shadowsMask = CvTools.createMat();
		image_gray.convertTo(shadowsMask, CvType.CV_32FC1);
		thresholdSquaredDiff(shadowsMask, threshold_255);
		return shadowsMask;
	}
}
