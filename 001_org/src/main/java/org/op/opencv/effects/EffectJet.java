/*
 * Maps a gray copy through the jet color map and soft-light blends it with the image at factor 1.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class EffectJet extends EffectOpenCvColorMap {
	
	@Override
	protected void apply(Mat image, Mat imNew) {
		ib.softLight(image, null, imNew, 1f, null);
	}
	
	@Override
	protected int getColorMap() {
		return Imgproc.COLORMAP_JET;
	}
}
