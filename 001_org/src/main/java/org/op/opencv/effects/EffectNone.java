/*
 * Its applyFilter does nothing, leaving the image as passed in.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;

public class EffectNone extends Effect {

	@Override
	public void applyFilter(Mat image) {
		// do nothing
	}

}
