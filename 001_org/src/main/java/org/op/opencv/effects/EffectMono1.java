/*
 * Applies a single channelMixBw with weights 0.3, 0.9 and -0.2.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;

public class EffectMono1 extends Effect {
	@Override
	public void applyFilter(Mat image) {
		cvImgAdj.channelMixBw(image, 0.3, 0.9, -0.2);
	}
}
