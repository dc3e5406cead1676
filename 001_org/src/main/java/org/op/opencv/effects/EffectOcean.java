/*
 * Normal-blends the ocean-mapped gray copy at factor 1, then applies exposure 3.0 to the image
 * through a fresh CvImageAdjustments.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class EffectOcean extends EffectOpenCvColorMap {
	@Override
	protected void apply(Mat image, Mat imNew) {
		ib.normal(image, null, imNew, 1f, null);
		CvImageAdjustments adjustments = new CvImageAdjustments();
		adjustments.exposure(image, 3.0);
	}
	@Override
	protected int getColorMap() {
		return Imgproc.COLORMAP_OCEAN;
	}
}
