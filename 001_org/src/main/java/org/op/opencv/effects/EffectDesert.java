/*
 * Applies a 0.4 vignette, then a color burn with a constant tint color at 0.12.
 */
package org.op.opencv.effects;

import java.awt.Color;

import org.opencv.core.Mat;

public class EffectDesert extends Effect {
	
	private static final Color tintColor = Color.decode("#ff7c00");
	
	@Override
	public void applyFilter(Mat image) {
		cvImgAdj.vignette(image, 0.4);
		imgBlend.colorBurn(image, tintColor, null, 0.12f, null);
	}

}
