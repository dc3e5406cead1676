/*
 * Marked deprecated; maps a gray copy through the cool color map and multiply-blends it at 0.5.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

@Deprecated
public class EffectCool extends EffectOpenCvColorMap {
	@Override
	protected void apply(Mat image, Mat imNew) {
		ib.multiply(image, null, imNew, 0.5f, null);
	}
	@Override
	protected int getColorMap() {
		return Imgproc.COLORMAP_COOL;
	}
}
