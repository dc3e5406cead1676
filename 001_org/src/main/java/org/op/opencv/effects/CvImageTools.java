/*
 * Conversion and blending helpers for OpenCV Mats, built around 8-bit BGR images and their 32-bit
 * float form scaled to 0..1. addWeighted pairs ensure32FC3 with ensure8UC3, converting back only
 * what it converted, and uses createOnesMat and tripleChannel to turn a single-channel mask into
 * three-channel weights.
 */
package org.op.opencv.effects;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CvImageTools {

	public static void multiplyScalar(Scalar factor, double x) {
		for (int i = 0; i < factor.val.length; i++) {
			factor.val[i] = factor.val[i] * x;
		}
	}
	
	/**
	 * Mixes as image1*(1-alpha) + image2*alpha into image1_32; with alpha 0.3, values 100 and 200
	 * give 130.
	 */
	public void addWeighted(Mat image1_32, Mat image2, double alpha, Mat mask_32) {
		if (mask_32 == null) {
			// bring both images to CV_32FC3 when their types differ
			boolean convertFrom = false, convertTo = false;
			// Equal types skip conversion, so two 8-bit images go straight to Core.addWeighted.
			if (!(image1_32.type() == image2.type())) {
				convertFrom = ensure32FC3(image1_32);
				convertTo = ensure32FC3(image2);
			}
			Core.addWeighted(image1_32, 1 - alpha, image2, alpha, 0.0, image1_32);
			if (convertFrom)
				ensure8UC3(image1_32);
			if (convertTo)
				ensure8UC3(image2);
		} else {
			// The mask is consumed: scaled by alpha, widened to three channels, turned into 1 -
			// mask and released here. With mask 0.5 and alpha 0.8, values 0.2 and 0.8 give 0.2*0.6
			// + 0.8*0.4 = 0.44.
			Core.multiply(mask_32, new Scalar(alpha), mask_32);
			tripleChannel(mask_32);
			mask_32.convertTo(mask_32, CvType.CV_32FC3);
			boolean convertFrom = ensure32FC3(image1_32);
			boolean convertTo = ensure32FC3(image2);
			JMat image2Masked = CvTools.clone(image2);
			Core.multiply(image2, mask_32, image2Masked);
			Mat onesMask = createOnesMat(image1_32.size());
			Core.subtract(onesMask, mask_32, mask_32);
			Core.multiply(image1_32, mask_32, image1_32);
			Core.add(image1_32, image2Masked, image1_32);
			CvTools.release(mask_32);
			CvTools.release(image2Masked);
			CvTools.release(onesMask);
			if (convertFrom)
				ensure8UC3(image1_32);
			if (convertTo)
				ensure8UC3(image2);
		}
	}

	public Mat createColorMat(Size size, Color c) {
		Mat temp = CvTools.createMat(size, CvType.CV_32FC3);
		Scalar bgr = getScalarBgr(c);
		for (int i = 0; i < 3; i++)
			bgr.val[i] = bgr.val[i] / 255;
		temp.setTo(bgr);
		return temp;
	}
	
	public Mat createOnesMat(Size size) {
		JMat mat = CvTools.createMat(size, CvType.CV_32FC3);
		mat.setTo(new Scalar(1d, 1d, 1d));
		return mat;
	}

	public boolean ensure32FC3(Mat image) {
		if (image.type() == CvType.CV_8UC3) {
			image.convertTo(image, CvType.CV_32FC3);
			// Divides by 255 so 8-bit values map to 0..1; the true return tells the caller to
			// convert back.
			Core.divide(image, new Scalar(255, 255, 255), image);
			return true;
		}
		return false;
	}
	
	public boolean ensure8UC3(Mat image) {
		if (image.type() == CvType.CV_32FC3) {
			Core.multiply(image, new Scalar(255, 255, 255), image);
			// convertTo rounds and saturates, so 1.2 becomes 306 and then 255.
			image.convertTo(image, CvType.CV_8UC3);
			return true;
		}
		return false;
	}

	// The OpenCV ordering of colors is BGR (blue is lowest, red is highest)
	public Scalar getScalarBgr(Color c) {
		return new Scalar(c.getBlue(), c.getGreen(), c.getRed());
	}
	
	public Scalar getScalarHsv(Scalar bgr) {
		JMat temp = CvTools.createMat(1, 1, CvType.CV_8UC3);
		temp.setTo(bgr);
		// A one-pixel 8-bit Mat is converted, so OpenCV's 8-bit HSV ranges apply: hue 0..179,
		// saturation and value 0..255.
		Mat hsv = CvTools.convertColorMode(temp, Imgproc.COLOR_BGR2HSV);
		double[] data = hsv.get(0, 0);
		Scalar scalar = new Scalar(data);
		CvTools.release(hsv);
		return scalar;
	}
	
	public void tripleChannel(Mat mask_32) {
		List<Mat> matList_32 = new ArrayList<Mat>();
		matList_32.add(mask_32);
		matList_32.add(mask_32);
		matList_32.add(mask_32);
		// Merging three references to one mask gives three equal channels, written back into
		// mask_32.
		Core.merge(matList_32, mask_32);
	}

}
