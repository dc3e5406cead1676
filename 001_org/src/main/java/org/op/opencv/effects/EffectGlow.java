/*
 * Soft-light blends the image with itself at 0.8.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;

public class EffectGlow extends Effect {

	@Override
	public void applyFilter(Mat image) {
		imgBlend.softLight(image, null, image, 0.8f, null);
	}

}
