/*
 * Maps a gray copy through the autumn color map and multiply-blends it with the image at 0.5.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class EffectAutumn extends EffectOpenCvColorMap {
	@Override
	protected void apply(Mat image, Mat imNew) {
		ib.multiply(image, null, imNew, 0.5f, null);
	}
	@Override
	protected int getColorMap() {
		return Imgproc.COLORMAP_AUTUMN;
	}
}
