/*
 * Vignettes the image, builds shadow and highlight masks from that result, overlays a color on
 * each, then applies colorTemp and saturation adjustments.
 */
package org.op.opencv.effects;

import java.awt.Color;

import org.opencv.core.Mat;

public class EffectJungle extends Effect {
	
	private static final Color highlightColor = Color.decode("#ffb400");
	private static final Color shadowColor = Color.decode("#0b9d27");

	@Override
	public void applyFilter(Mat image) {
		cvImgAdj.vignette(image, 0.6);
		// image.total() is cast to int, so each mask holds one float per pixel.
		float[] highlightsMask = new float[(int) image.total()];
		float[] shadowsMask = new float[(int) image.total()];
		imgSeg.getHighlightsShadowsMask4Coloring(image, 120, shadowsMask, 120, highlightsMask);
		imgBlend.overlay(image, shadowColor, null, 0.8f, shadowsMask);
		imgBlend.overlay(image, highlightColor, null, 0.4f, highlightsMask);
		cvImgAdj.colorTemp(image, 4, -1);
		cvImgAdj.saturation(image, 10);
		
	}
}
