/*
 * Maps a gray copy through OpenCV's pink color map and multiply-blends it with the image at factor
 * 1.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Effect50s extends EffectOpenCvColorMap {
	@Override
	protected void apply(Mat image, Mat imNew) {
		ib.multiply(image, null, imNew, 1f, null);
	}
	@Override
	protected int getColorMap() {
		return Imgproc.COLORMAP_PINK;
	}
}
