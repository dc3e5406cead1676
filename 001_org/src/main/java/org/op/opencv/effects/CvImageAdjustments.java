/*
 * Applies per-pixel tone and color adjustments in place to 8-bit, three-channel BGR Mats. Each
 * public method takes the image as both input and output, often working through a float, Lab or
 * HSV intermediate and releasing every temporary Mat before returning. A shared vignette mask is
 * loaded once per class and rescaled per instance by getScaledVignette, which caches the last size
 * it produced. Blends back into the source go through the instance's CvImageTools.
 */
package org.op.opencv.effects;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.op.tools.misc.ResourceLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CvImageAdjustments {

	/**
	 * Loaded once when the class initializes and shared by every instance; only resized copies of
	 * it are ever modified.
	 */
	private static final Mat vignetteImage = CvTools
			.getMat(ResourceLoader.getImage(CvImageAdjustments.class
					.getResourceAsStream("/org/op/opencv/res/vignette.jpg")));

	/**
	 * Cache of the vignette mask at the last requested size, held as float in 0..1. It is reused
	 * while the requested size stays the same.
	 */
	private Mat scaledVignette = null;
	private CvImageTools imageTools = new CvImageTools();

	public CvImageAdjustments() {
	}

	/**
	 * Multiplies first, then adds, so gain also scales existing brightness. For example, 100 with
	 * gain 1.2 and offset 10 gives 130. On an 8-bit Mat, 250*1.2 saturates at 255.
	 */
	public void brightnessContrast(Mat src, int offset, double gain) {
		Core.multiply(src, new Scalar(gain, gain, gain), src);
		Core.add(src, new Scalar(offset, offset, offset), src);
	}

	/**
	 * Creates a Black and White effect from the RGB channels of the image by
	 * multiplying each channel by the respective parameter and summing all the
	 * channels up
	 * 
	 * @param src
	 *            Memory location of image
	 * @param r
	 *            Double value to multiply R channel with
	 * @param g
	 *            Double value to multiply G channel with
	 * @param b
	 *            Double value to multiply B channel with
	 */

	public void channelMixBw(Mat src, double r, double g, double b) {

		// Float keeps the weighted sum from saturating before it is combined. The final convert
		// back to 8-bit clips it to 0..255.
		src.convertTo(src, CvType.CV_32FC3);

		List<Mat> channels = CvTools.getChannels(src);
		// Channels arrive in BGR order, so index 0 takes the b weight. With r=.3, g=.6, b=.1, a
		// pixel with B=200, G=100, R=50 gives 20+60+15=95.
		Core.multiply(channels.get(0), new Scalar(b), channels.get(0));
		Core.multiply(channels.get(1), new Scalar(g), channels.get(1));
		Core.multiply(channels.get(2), new Scalar(r), channels.get(2));

		Core.add(channels.get(0), channels.get(1), channels.get(0));
		Core.add(channels.get(0), channels.get(2), channels.get(0));
		imageTools.tripleChannel(channels.get(0));
		channels.get(0).copyTo(src);
		CvTools.release(channels);

		src.convertTo(src, CvType.CV_8UC3);

	}

	// Color balance effect
	public void colorBalance(Mat src, int s, int m, int h) {
		// Each channel gets its own term minus the other two. For example, s=10, m=0, h=0 adds 10
		// to R and subtracts 10 from G and B, saturating at 0..255 for 8-bit data.
		int[] indexes = new int[3];
		indexes[2] = s - h - m; // R
		indexes[1] = m - h - s; // G
		indexes[0] = h - s - m; // B

		// Split channels
		List<Mat> channels = CvTools.getChannels(src);
				

		// Add values to diff channels
		for (int i = 0; i < 3; i++) {
			Core.add(channels.get(i), new Scalar(indexes[i]), channels.get(i));
		}

		Core.merge(channels, src);
		CvTools.release(channels);
	}

	public void colorTemp(Mat src, int temperature, int tint) {

		Mat labImage = CvTools.convertColorMode(src, Imgproc.COLOR_BGR2Lab);

		List<Mat> channels = new ArrayList<Mat>();

		Core.split(labImage, channels);

		// In Lab, channel 1 is the green–red axis and channel 2 is the blue–yellow axis. A zero
		// value skips that add.
		if (tint != 0) {
			Mat channel = channels.get(1);
			Core.add(channel, new Scalar(tint), channel);
		}

		if (temperature != 0) {
			Mat channel = channels.get(2);
			Core.add(channel, new Scalar(temperature), channel);
		}

		Core.merge(channels, labImage);

		Mat brgImage = CvTools.convertColorMode(labImage, Imgproc.COLOR_Lab2BGR);
		brgImage.copyTo(src);

		CvTools.release(channels);
		CvTools.release(labImage);
		CvTools.release(brgImage);

	}

	/**
	 * Applies an exposure adjustment filter
	 * 
	 * @param src
	 *            Memory location of the image to adjust
	 * @param exposure
	 *            Amount of exposure change
	 */
	public void exposure(Mat src, double exposure) {

		// Return if exposure value is 0
		if (exposure == 0)
			return;

		Mat tmp = CvTools.createMat(src.rows(), src.cols(), CvType.CV_32FC3);
		src.convertTo(tmp, CvType.CV_32FC3);
		Scalar s = new Scalar(255, 255, 255);

		Core.divide(tmp, s, tmp);
		// Values are first normalized to 0..1. Negative exposure gives p above 1, which darkens:
		// -1 gives 1.5. Positive exposure gives p below 1, which brightens: 1 gives 0.8, so 0.25
		// becomes about 0.33.
		double p = exposure < 0 ? (double) 1 - (exposure * (double) .5) : (exposure > 0 ? 1 - (exposure * (double) .2) : (double) 1);
		Core.pow(tmp, p, tmp);

		Core.multiply(tmp, s, tmp);
		tmp.convertTo(src, CvType.CV_8UC3);
		CvTools.release(tmp);

	}

	/**
	 * Synchronized because the cache field is shared by every caller on this instance. On an
	 * exception it logs and returns the previous cache, which may still be null.
	 */
	private synchronized Mat getScaledVignette(Size size) {
		try {
			if (scaledVignette == null || !scaledVignette.size().equals(size)) {

				// Sizes are compared as truncated ints, so fractional differences do not trigger a
				// rebuild.
				boolean useScaled = scaledVignette == null;
				useScaled = useScaled
						|| (int) scaledVignette.size().height != (int) size.height;
				useScaled = useScaled
						|| (int) scaledVignette.size().width != (int) size.width;

				if (useScaled) {
					scaledVignette = CvTools.resize(vignetteImage, size);
					scaledVignette.convertTo(scaledVignette, CvType.CV_32FC3);

					Core.divide(scaledVignette, new Scalar(255, 255, 255),
							scaledVignette);
				}
			}
		} catch (Exception e) {
			JavaApplication.log(e);
		}
		return scaledVignette;
	}

	public void hue(Mat src, int amount) {

		Mat hsvImage = CvTools.convertColorMode(src, Imgproc.COLOR_BGR2HSV);

		List<Mat> channels = CvTools.getChannels(hsvImage);
		// Channel 0 of the HSV image is hue, shifted by amount before converting back to BGR.
		Core.add(channels.get(0), new Scalar(amount), channels.get(0));
		CvTools.release(hsvImage);

		Core.merge(channels, hsvImage);
		CvTools.release(channels);

		Mat brgImage = CvTools.convertColorMode(hsvImage, Imgproc.COLOR_HSV2BGR);
		CvTools.release(hsvImage);
		brgImage.copyTo(src);
		CvTools.release(brgImage);

	}

	public void levels(Mat src, float inputLevelsMin, float inputLevelsMax,
			float inputLevelsGamma) {

		// One HistogramStretchComp instance is applied to each channel separately with the same
		// parameters.
		HistogramStretchComp comp = new HistogramStretchComp();
		List<Mat> channels = CvTools.getChannels(src);
		for (Mat channel : channels) {
			comp.adjustLevels(channel, inputLevelsMin, inputLevelsMax,
					inputLevelsGamma);
		}
		Core.merge(channels, src);
		CvTools.release(channels);

	}

	public void outLevels(Mat src, int minLevel, int maxLevel) {
		// Clamps each pixel into [minLevel, maxLevel]. With 20 and 230, 5 becomes 20 and 250
		// becomes 230.
		Core.max(src, new Scalar(minLevel, minLevel, minLevel), src);
		Core.min(src, new Scalar(maxLevel, maxLevel, maxLevel), src);
	}

	public void saturation(Mat src, int amount) {

		Mat hsvImage = CvTools.convertColorMode(src, Imgproc.COLOR_BGR2HSV);

		List<Mat> channels = CvTools.getChannels(hsvImage);
				
		// Channel 1 is saturation; on 8-bit data the add clips at 0 and 255.
		Core.add(channels.get(1), new Scalar(amount), channels.get(1));
		CvTools.release(hsvImage);

		Core.merge(channels, hsvImage);
		CvTools.release(channels);

		Mat brgImage = CvTools.convertColorMode(hsvImage, Imgproc.COLOR_HSV2BGR);
		CvTools.release(hsvImage);
		brgImage.copyTo(src);
		CvTools.release(brgImage);

	}

	public void vignette(Mat src, double factor) {
		vignette(src, factor, src.size());
	}

	public void vignette(Mat src, double factor, Size vignetteSize) {
		// A null or empty size leaves src untouched.
		if (vignetteSize == null || vignetteSize.area() < 1)
			return;

		Mat mask = getScaledVignette(vignetteSize);
		int maskRows = mask.rows();
		int maskCols = mask.cols();

		// Crop the mask around its center when it is larger than the image
		if (maskRows > src.rows() || maskCols > src.cols()) {
			int excessRows = Math.max(0, maskRows - src.rows());
			int excessCols = Math.max(0, maskCols - src.cols());

			// Centers the crop. A 120-row mask over a 100-row image has 20 excess rows and keeps
			// rows 10 to 110.
			int verticalOffset = excessRows / 2;
			int horizontalOffset = excessCols / 2;

			mask = mask.submat(verticalOffset, Math.min(maskRows, src.rows()) + verticalOffset,
					horizontalOffset, Math.min(maskCols, src.cols()) + horizontalOffset);
		}

		// Stretch the mask to the image size when it is smaller in a dimension
		Mat resizedMask = null;
		// Covers a mask still smaller than the image in either dimension after cropping.
		if (mask.rows() != src.rows() || mask.cols() != src.cols()) {
			resizedMask = CvTools.resize(mask, src.size());
			mask = resizedMask;
		}

		JMat colored = CvTools.createMat(src.size(), CvType.CV_32FC3);
		// The 8-bit image is scaled per pixel by the 0..1 float mask, and the product is stored
		// back as 8-bit.
		Core.multiply(src, mask, colored, 1, CvType.CV_8UC3);
		if (resizedMask != null)
			CvTools.release(resizedMask);

		// The darkened copy is handed to addWeighted with factor as its weight and a null
		// destination.
		imageTools.addWeighted(src, colored, factor, null);
		CvTools.release(colored);

	}

}
