/*
 * Screen-blends the image with itself at 0.65, then soft-lights a constant color over it at 0.4.
 */
package org.op.opencv.effects;

import java.awt.Color;

import org.opencv.core.Mat;

public class EffectFairy extends Effect {

	private static final Color softLightColor = Color.decode("#78fdff");

	@Override
	public void applyFilter(Mat image) {
		imgBlend.screen(image, null, image, 0.65f, null);
		imgBlend.softLight(image, softLightColor, null, 0.4f, null);
	}

}
