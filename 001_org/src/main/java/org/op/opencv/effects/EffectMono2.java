/*
 * Runs channelMixBw with 0.3, -0.7 and 1.5, then outLevels 25..255 and a 0.2 vignette.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;

public class EffectMono2 extends Effect {
	@Override
	public void applyFilter(Mat image) {
		cvImgAdj.channelMixBw(image, 0.3, -0.7, 1.5);
		cvImgAdj.outLevels(image, 25, 255);
		cvImgAdj.vignette(image, 0.2);
	}
}
