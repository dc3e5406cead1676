/*
 * Implements layer blend modes between an image and either another Mat or a solid color. Each
 * Color overload builds a color Mat of the image's size, delegates to the Mat overload, and
 * releases the color Mat afterwards. The Mat overloads convert src in place to float scaled to
 * 0..1 and compute the blend formula into temporary Mats. They mix the result in through
 * CvImageTools.addWeighted with the given opacity and dest, then scale src back to 8-bit. Every
 * temporary Mat is released before the method returns.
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
import org.opencv.imgproc.Imgproc;

public class CvImageBlending {

	/**
	 * Shared by every method for color Mats, type conversion and the final weighted blend.
	 */
	private CvImageTools imageTools = new CvImageTools();

	public CvImageBlending() {
	}

	// Colorburn effect
	@Deprecated
	public void colorBurn(Mat src, Color color, double opacity, Mat dest) {
		Mat colorMat = imageTools.createColorMat(src.size(), color);
		this.colorBurn(src, colorMat, opacity, dest);
		CvTools.release(colorMat);
	}

	// Colorburn effect
	@Deprecated
	public void colorBurn(Mat src, Mat colorMat, double opacity, Mat dest) {
		// When both arguments are the same Mat, the layer is cloned first. Otherwise converting
		// src in place would also rewrite the layer.
		boolean releaseAfter = src == colorMat;
		colorMat = releaseAfter ? CvTools.clone(src) : colorMat;

		src.convertTo(src, CvType.CV_32FC3);
		Core.divide(src, new Scalar(255, 255, 255), src);

		imageTools.ensure32FC3(colorMat);

		Mat ones = imageTools.createOnesMat(src.size());

		JMat colored = CvTools.createMat(src.size(), CvType.CV_32FC3);
		// Computes the color-burn formula 1 - (1 - layer) / src. With src 0.5 and a layer of 0.75,
		// this gives 1 - 0.25/0.5 = 0.5.
		Core.subtract(ones, colorMat, colored);

		Core.divide(colored, src, colored);
		Core.subtract(ones, colored, colored);

		imageTools.addWeighted(src, colored, opacity, dest);

		// Restores src to the 0..255, 8-bit range it had on entry.
		Core.multiply(src, new Scalar(255, 255, 255), src);
		src.convertTo(src, CvType.CV_8UC3);

		CvTools.release(colored);
		CvTools.release(ones);
		if (releaseAfter)
			CvTools.release(colorMat);

	}

	// Hardlight effect
	@Deprecated
	public void hardLight(Mat src, Mat overlayImage, double opacity, Mat dest) {
		// Hard light is overlay with the two layers swapped. It is worked out at full strength on
		// copies, the overlay layer's as the 8-bit base, and then blended into src.
		Mat hardLit = CvTools.clone(overlayImage);
		imageTools.ensure8UC3(hardLit);
		// The clone of src is passed as the layer, so whatever overlay does to its layer argument
		// touches the copy and not src.
		Mat srcLayer = CvTools.clone(src);
		this.overlay(hardLit, srcLayer, 1, null);
		imageTools.addWeighted(src, hardLit, opacity, dest);
		CvTools.release(hardLit);
		CvTools.release(srcLayer);
	}

	// Hue effect
	public void hue(Mat src, Color color, double opacity, Mat dest) {
		// The color is turned into a BGR scalar and then into HSV, so that only its hue is used.
		Scalar backgroundHsv = imageTools.getScalarBgr(color);
		backgroundHsv = imageTools.getScalarHsv(backgroundHsv);

		Mat hsvImage = CvTools.convertColorMode(src, Imgproc.COLOR_BGR2HSV);

		List<Mat> channels = new ArrayList<Mat>();
		Core.split(hsvImage, channels);

		// Every pixel takes the color's hue, while keeping its own saturation and value.
		channels.get(0).setTo(new Scalar(backgroundHsv.val[0]));

		Core.merge(channels, hsvImage);

		Mat brgImage = CvTools.convertColorMode(hsvImage, Imgproc.COLOR_HSV2BGR);

		imageTools.addWeighted(src, brgImage, opacity, dest);

		CvTools.release(brgImage);
		CvTools.release(hsvImage);
		CvTools.release(channels);

	}

	@Deprecated
	public void multiply(Mat src, Color color, double opacity, Mat dest) {
		Mat colorMat = imageTools.createColorMat(src.size(), color);
		this.multiply(src, colorMat, opacity, dest);
		CvTools.release(colorMat);
	}

	// Multiply effect
	@Deprecated
	public void multiply(Mat src, Mat overlayImage, double opacity, Mat dest) {
		boolean releaseAfter = src == overlayImage;
		overlayImage = releaseAfter ? CvTools.clone(src) : overlayImage;

		src.convertTo(src, CvType.CV_32FC3);
		Core.divide(src, new Scalar(255, 255, 255), src);
		imageTools.ensure32FC3(overlayImage);

		JMat background = CvTools.createMat(src.size(), CvType.CV_32FC3);
		// Multiplies values in the 0..1 range, so the result never brightens: 0.5 times 0.5 gives
		// 0.25.
		Core.multiply(src, overlayImage, background);

		imageTools.addWeighted(src, background, opacity, dest);

		CvTools.release(background);

		Core.multiply(src, new Scalar(255, 255, 255), src);
		src.convertTo(src, CvType.CV_8UC3);

		if (releaseAfter)
			CvTools.release(overlayImage);

	}

	
	//normal is the same as the addWeighted function
	@Deprecated
	public void normal(Mat background, Color color, double opacity, Mat dest) {
		Mat colorMat = imageTools.createColorMat(background.size(), color);
		this.normal(background, colorMat, opacity, dest);
		CvTools.release(colorMat);
	}

	// Normal effect
	@Deprecated
	public void normal(Mat background, Mat colorMat, double opacity, Mat dest) {
		imageTools.addWeighted(background, colorMat, opacity, dest);
	}

	// Overlay script
	@Deprecated
	public void overlay(Mat src, Color color, double opacity, Mat dest) {
		Mat colorMat = imageTools.createColorMat(src.size(), color);
		this.overlay(src, colorMat, opacity, dest);
		CvTools.release(colorMat);
	}

	// Overlay script
	@Deprecated
	public void overlay(Mat src, Mat overlayImage, double opacity, Mat dest) {
		boolean releaseAfter = src == overlayImage;
		overlayImage = releaseAfter ? CvTools.clone(src) : overlayImage;

		// A single-channel gray copy of src decides, per pixel, which of the two overlay formulas
		// applies.
		Mat source = CvTools.convertColorMode(src, Imgproc.COLOR_RGB2GRAY);
		source.convertTo(source, CvType.CV_8UC1);

		Mat upper = CvTools.createMat(src.size(), CvType.CV_32FC1);
		// TOZERO_INV with threshold 127 zeroes gray values above 127 and keeps the rest. Dividing
		// the result by itself turns each nonzero value into 1, so this mask is 1 for gray 1..127.
		Imgproc.threshold(source, upper, 127, 1, Imgproc.THRESH_TOZERO_INV);
		Core.divide(upper, upper, upper);
		imageTools.tripleChannel(upper);
		upper.convertTo(upper, CvType.CV_32FC3);

		Mat lower = CvTools.createMat(src.size(), CvType.CV_32FC1);
		// The complementary mask: TOZERO keeps gray values above 127, giving 1 for gray 128..255
		// after the self-division.
		Imgproc.threshold(source, lower, 127, 1, Imgproc.THRESH_TOZERO);
		Core.divide(lower, lower, lower);
		imageTools.tripleChannel(lower);
		lower.convertTo(lower, CvType.CV_32FC3);

		src.convertTo(src, CvType.CV_32FC3);
		Core.divide(src, new Scalar(255, 255, 255), src);
		imageTools.ensure32FC3(overlayImage);

		Mat ones = imageTools.createOnesMat(src.size());

		JMat multiply1 = CvTools.createMat(src.size(), CvType.CV_32FC3);
		// Dark-pixel branch, 2 * src * layer. With src 0.25 and layer 0.5, this gives 0.25.
		Core.multiply(overlayImage, src, multiply1);
		Core.multiply(multiply1, new Scalar(2, 2, 2), multiply1);

		JMat multiply2 = CvTools.createMat(src.size(), CvType.CV_32FC3);
		// Light-pixel branch, 1 - 2(1 - src)(1 - layer). With src 0.75 and layer 0.5, this gives
		// 0.75.
		Core.subtract(ones, src, multiply2);
		JMat subtract = CvTools.createMat(src.size(), CvType.CV_32FC3);
		Core.subtract(ones, overlayImage, subtract);
		JMat screened = CvTools.createMat(src.size(), CvType.CV_32FC3);
		Core.multiply(multiply2, subtract, screened);
		Core.multiply(screened, new Scalar(2, 2, 2), screened);
		Core.subtract(ones, screened, screened);

		JMat overlayed = CvTools.createMat(src.size(), CvType.CV_32FC3);
		// Each mask zeroes its branch where it does not apply, so adding the two picks one formula
		// per pixel.
		Core.multiply(multiply1, upper, multiply1);
		Core.multiply(screened, lower, screened);
		Core.add(multiply1, screened, overlayed);

		imageTools.addWeighted(src, overlayed, opacity, dest);

		CvTools.release(source);
		CvTools.release(multiply1);
		CvTools.release(multiply2);
		CvTools.release(subtract);
		CvTools.release(overlayed);
		CvTools.release(ones);
		CvTools.release(upper);
		CvTools.release(lower);
		CvTools.release(screened);

		Core.multiply(src, new Scalar(255, 255, 255), src);
		src.convertTo(src, CvType.CV_8UC3);
		if (releaseAfter)
			CvTools.release(overlayImage);

	}

	@Deprecated
	public void screen(Mat src, Color color, double opacity, Mat dest) {
		Mat colorMat = imageTools.createColorMat(src.size(), color);
		this.screen(src, colorMat, opacity, dest);
		CvTools.release(colorMat);
	}

	// Screen effect
	@Deprecated
	public void screen(Mat src, Mat colorMat, double opacity, Mat dest) {
		boolean releaseAfter = src == colorMat;
		colorMat = releaseAfter ? CvTools.clone(src) : colorMat;

		src.convertTo(src, CvType.CV_32FC3);
		Core.divide(src, new Scalar(255, 255, 255), src);
		imageTools.ensure32FC3(colorMat);

		Mat ones = imageTools.createOnesMat(src.size());
		JMat colored = CvTools.createMat(src.size(), CvType.CV_32FC3);
		// Computes the screen formula 1 - (1 - src)(1 - layer), which never darkens: 0.5 with 0.5
		// gives 0.75.
		Core.subtract(ones, src, colored);

		JMat subtract = CvTools.createMat(src.size(), CvType.CV_32FC3);
		Core.subtract(ones, colorMat, subtract);
		Core.multiply(colored, subtract, colored);
		Core.subtract(ones, colored, colored);

		imageTools.addWeighted(src, colored, opacity, dest);

		Core.multiply(src, new Scalar(255, 255, 255), src);
		src.convertTo(src, CvType.CV_8UC3);

		CvTools.release(colored);
		CvTools.release(subtract);
		CvTools.release(ones);
		if (releaseAfter)
			CvTools.release(colorMat);

	}

	@Deprecated
	public void softLight(Mat src, Color color, double opacity, Mat dest) {
		Mat colorMat = imageTools.createColorMat(src.size(), color);
		this.softLight(src, colorMat, opacity, dest);
		CvTools.release(colorMat);
	}

	// Soft light effect
	@Deprecated
	public void softLight(Mat src, Mat colorMat, double opacity, Mat dest) {
		boolean releaseAfter = src == colorMat;
		colorMat = releaseAfter ? CvTools.clone(src) : colorMat;

		src.convertTo(src, CvType.CV_32FC3);
		Core.divide(src, new Scalar(255, 255, 255), src);
		imageTools.ensure32FC3(colorMat);

		Mat ones = imageTools.createOnesMat(src.size());

		// Computes the soft-light formula (1 - 2c) * src² + 2 * src * c.
		JMat multiply1 = CvTools.createMat(src.size(), CvType.CV_32FC3);
		Core.multiply(colorMat, new Scalar(2, 2, 2), multiply1);
		Core.subtract(ones, multiply1, multiply1);

		JMat addend1 = CvTools.createMat(src.size(), CvType.CV_32FC3);
		Core.multiply(src, src, addend1);

		JMat addend2 = CvTools.createMat(src.size(), CvType.CV_32FC3);
		Core.multiply(src, colorMat, addend2);
		Core.multiply(addend2, new Scalar(2, 2, 2), addend2);

		// The 2 * src * c term is cloned before addend2 is reused as the output of the next
		// product; reversing these two lines would overwrite that term. With src 0.5 and c 0.25,
		// the terms are 0.125 and 0.25, giving 0.375.
		JMat colored = CvTools.clone(addend2);
		Core.multiply(multiply1, addend1, addend2);
		Core.add(colored, addend2, colored);

		imageTools.addWeighted(src, colored, opacity, dest);
		CvTools.release(colored);

		Core.multiply(src, new Scalar(255, 255, 255), src);
		src.convertTo(src, CvType.CV_8UC3);
		CvTools.release(multiply1);
		CvTools.release(addend1);
		CvTools.release(addend2);
		CvTools.release(ones);

		if (releaseAfter)
			CvTools.release(colorMat);

	}

}
