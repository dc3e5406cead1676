/*
 * Runs a channel mix on the image, then overlays a copy of the pre-mix image back over it at 0.4.
 */
package org.op.opencv.effects;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.opencv.core.Mat;

public class EffectPiano extends Effect {
	
	@Override
	public void applyFilter(Mat image) {
		JMat alphaMat = CvTools.clone(image);
		cvImgAdj.channelMixBw(image, -0.3, 1.7, -0.3);
		imgBlend.overlay(image, null, alphaMat, 0.4f, null);
		CvTools.release(alphaMat);
	}
}
