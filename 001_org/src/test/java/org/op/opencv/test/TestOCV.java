/*
 * Two tests exercise OpenCV through CvTools. One prints a small matrix after writing to one row
 * and one column. The other brightens a photo with a gamma curve in floating point and saves it.
 */
package org.op.opencv.test;

import org.junit.Test;
import org.op.opencv.CvLib;
import org.op.opencv.CvTools;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

public class TestOCV {

	static {
		CvLib.loadLibrary();
	}

	@Test
	public void testOCV() {
		Mat mat = CvTools.createMat(5, 10, CvType.CV_8UC1, new Scalar(0));
		System.out.println("OpenCV Mat: " + mat);
		mat.row(1).setTo(new Scalar(1));
		// Writing the column after the row overwrites their crossing cell (1,5) with 5.
		mat.col(5).setTo(new Scalar(5));
		System.out.println("OpenCV Mat data:\n" + mat.dump());
	}
	
	@Test
	public void testOCVExposure() {
		
		Mat img = CvTools.loadImage("E:/Dev/_tests/images_undistort/test/filters/20150817-0025.jpg");
		Mat dst = CvTools.createMat(img.rows(), img.cols(), CvType.CV_32FC3);
		img.convertTo(dst, CvType.CV_32FC3);
		
		Scalar max = new Scalar(255,255,255);
		Core.divide(dst, max, dst);
		
		double power = 0.5;
		// Example: 64 scales to about 0.251, its square root is about 0.501, and multiplying back
		// gives about 128, so dark tones are lifted most.
		Core.pow(dst, power, dst);
		
		Core.multiply(dst, max, dst);
		
		dst.convertTo(img, CvType.CV_8UC3);
		
		CvTools.saveImg(img, "E:/Data/temp/mat.jpg");
	}

}
