/*
 * Holds a set of named photo looks, each a fixed chain of calls on the adjustment, blending and
 * segmentation helpers that changes the given Mat in place. insta1977, instaHudson and
 * instaNashville split the image into channels, adjust one channel or two, merge into a temporary
 * Mat, process that, and copy it back. steel and velvet build float tonal masks from a gray copy
 * so two overlay colors land only on shadows or highlights. gaussianBlur alone leaves its input
 * untouched and returns a new Mat.
 */
package org.op.opencv.effects;

import java.awt.Color;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CvImageEffects {
	
	/**
	 * Created once per instance and shared by every preset below.
	 */
	private CvImageAdjustments adjustments = new CvImageAdjustments();
	private CvImageBlending blending = new CvImageBlending();
	private CvImageSegmentation segmentation = new CvImageSegmentation();
	
	public void bw2(Mat image) {
		adjustments.channelMixBw(image, 0.8, 0.8, -0.6);
		adjustments.vignette(image, 0.2);
	}

	public void desert(Mat image) {
		adjustments.vignette(image, 0.4);
		blending.colorBurn(image, Color.decode("#ff7c00"), 0.12, null);
	}

	public void fairy(Mat image) {
		blending.screen(image, image, 0.65, null);
		blending.softLight(image, Color.decode("#78fdff"), 0.4, null);
	}

	public void fog(Mat image) {
		adjustments.brightnessContrast(image, 0, 1.2);
		blending.hue(image, Color.decode("#3886a7"), 0.4, null);
		adjustments.outLevels(image, 25, 220);
		adjustments.saturation(image, -10);
		adjustments.vignette(image, 0.3);
		blending.normal(image, Color.decode("#b4cad4"), 0.3, null);
		adjustments.brightnessContrast(image, 0, 1.05);
	}

	protected Mat gaussianBlur(Mat image) {
		// Always odd, as GaussianBlur requires: a 1000×750 image gives 1000/125 = 8, 8/2 = 4, 1 +
		// 2*4 = 9, and any image whose larger side is under 250 gives 1.
		int kernelSize = 1 + 2 * (Math.max(image.height(), image.width()) / 125 / 2);
		JMat temp = CvTools.createMat(image.size(), image.type());
		// A sigmaY of 0 makes OpenCV reuse sigmaX.
		Imgproc.GaussianBlur(image, temp, new Size(kernelSize, kernelSize), 1.0, 0.0, 1);
		// The blurred result lives only in the returned Mat; image itself is not written.
		return temp;
	}
	
	public void glow(Mat image) {
		blending.softLight(image, image, 0.8, null);
	}
	
	public void infrared(Mat image) {
		adjustments.channelMixBw(image, 0.3, 1.2, -0.5);
	}

	public void insta1977(Mat ioImg) {
		Mat temp = CvTools.createMat(ioImg.size(), ioImg.type());
		// Channels become separate single-channel Mats that are merged into temp and then
		// released, so the outLevels calls touch indexes 2 and 0 alone.
		List<Mat> channels = CvTools.getChannels(ioImg);
		adjustments.outLevels(channels.get(2), 90, 255); // B
		adjustments.outLevels(channels.get(0), 45, 255); // R
		Core.merge(channels, temp);
		CvTools.release(channels);
		adjustments.exposure(temp, -0.25);
		blending.hue(temp, Color.decode("#FF0000"), 0.4, null);
		adjustments.brightnessContrast(temp, 15, 1.1);
		adjustments.colorBalance(temp, 10, 0, -10);
		// Everything after the merge works on temp, so this copy is what writes the result into
		// ioImg.
		temp.copyTo(ioImg);
		CvTools.release(temp);
	}
	
	public void instaAmaro(Mat ioImg) {
		adjustments.brightnessContrast(ioImg, 20, 1.1);
		blending.multiply(ioImg, Color.decode("#f4eabd"), 0.7, null);
		adjustments.outLevels(ioImg, 90, 255);
		adjustments.colorBalance(ioImg, 2, 3, -1);
		adjustments.vignette(ioImg, 0.5);
	}
	
	public void instaBrennan(Mat ioImg) {
		adjustments.brightnessContrast(ioImg, 5, 1.25);
		// levels runs twice, before and after the multiply, with different arguments.
		adjustments.levels(ioImg, 7f, 110f, 250f);
		blending.multiply(ioImg, Color.decode("#eddd9e"), 0.5, null);
		adjustments.levels(ioImg, 10f, 150f, 255f);
		adjustments.vignette(ioImg, 0.5);
		adjustments.saturation(ioImg, -8);
	}
	
	public void instaHudson(Mat ioImg) {
		Mat temp = CvTools.createMat(ioImg.size(), ioImg.type());
		List<Mat> channels = CvTools.getChannels(ioImg);
		adjustments.outLevels(channels.get(0), 60, 255); // C1
		adjustments.levels(channels.get(0), 10f, 128f, 255f); // C1
		Core.merge(channels, temp);
		CvTools.release(channels);
		blending.hue(temp, Color.decode("#0000BB"), 0.1, null);
		adjustments.brightnessContrast(temp, 0, 1.1);
		adjustments.colorBalance(temp, 0, 5, 3);
		adjustments.vignette(temp, 0.4);
		temp.copyTo(ioImg);
		CvTools.release(temp);
	}
	
	public void instaNashville(Mat ioImg) {
		Mat temp = CvTools.createMat(ioImg.size(), ioImg.type());
		List<Mat> channels = CvTools.getChannels(ioImg);
		adjustments.outLevels(channels.get(0), 80, 255); // C1
		Core.merge(channels, temp);
		CvTools.release(channels);
		blending.multiply(temp, Color.decode("#f6ddad"), 0.33, null);
		adjustments.brightnessContrast(temp, 20, 0.9);
		adjustments.hue(temp, 8);
		adjustments.colorBalance(temp, 3, 0, -3);
		temp.copyTo(ioImg);
		CvTools.release(temp);
	}
	
	public void steel(Mat image) {
		adjustments.channelMixBw(image, 0.8, 0.8, -0.6);
		// The gray copy is taken after the channel mix, so the masks follow the mixed tones, not
		// the input's.
		Mat image_gray = CvTools.convertColorMode(image, Imgproc.COLOR_RGB2GRAY);
		// With 120 and 180, gray values between the two get zero in both masks and so receive
		// neither overlay.
		Mat shadowsMask = segmentation.getShadowsMask(image_gray, 120);
		Mat highlightsMask = segmentation.getHighlightsMask(image_gray, 180);
		CvTools.release(image_gray);
		blending.overlay(image, Color.decode("#1d36d0"), 0.8, shadowsMask);
		blending.overlay(image, Color.decode("#ffdb6e"), 0.7, highlightsMask);
		CvTools.release(shadowsMask);
		CvTools.release(highlightsMask);
		adjustments.vignette(image, 0.2);
	}

	public void velvet(Mat image) {
		Mat image_gray = CvTools.convertColorMode(image, Imgproc.COLOR_RGB2GRAY);
		Mat shadowsMask = segmentation.getShadowsMask(image_gray, 150);
		// Using 150 for both makes the masks meet: shadows cover gray below 150, highlights cover
		// gray above it.
		Mat highlightsMask = segmentation.getHighlightsMask(image_gray, 150);
		CvTools.release(image_gray);
		blending.overlay(image, Color.decode("#1d36d0"), 0.6, shadowsMask);
		blending.overlay(image, Color.decode("#ff8a00"), 0.6, highlightsMask);
		adjustments.colorTemp(image, 2, 1);
		CvTools.release(shadowsMask);
		CvTools.release(highlightsMask);
	}
}
