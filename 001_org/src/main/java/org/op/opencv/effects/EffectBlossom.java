/*
 * Maps a gray copy through the spring color map and overlay-blends it with the image at 0.5.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class EffectBlossom extends EffectOpenCvColorMap {
	@Override
	protected void apply(Mat image, Mat imNew) {
		ib.overlay(image, null, imNew, 0.5f, null);
	}
	@Override
	protected int getColorMap() {
		return Imgproc.COLORMAP_SPRING;
	}
}
