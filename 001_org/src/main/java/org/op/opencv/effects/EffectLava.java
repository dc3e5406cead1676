/*
 * Maps a gray copy through the hot color map and normal-blends it with the image at 0.9.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class EffectLava extends EffectOpenCvColorMap {
	
	@Override
	protected void apply(Mat image, Mat imNew) {
		ib.normal(image, null, imNew, 0.9f, null);
	}
	
	@Override
	protected int getColorMap() {
		return Imgproc.COLORMAP_HOT;
	}
}
