/*
 * Maps a gray copy through the parula color map and screen-blends it with the image at 0.5.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class EffectParula extends EffectOpenCvColorMap {
	
	@Override
	protected void apply(Mat image, Mat imNew) {
		ib.screen(image, null, imNew, 0.5f, null);
	}
	
	@Override
	protected int getColorMap() {
		return Imgproc.COLORMAP_PARULA;
	}
}
