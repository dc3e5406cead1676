/*
 * Follows the fog chain of CvImageEffects, then soft-lights a blurred copy of the input back over
 * the result at 0.4.
 */
package org.op.opencv.effects;

import java.awt.Color;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.opencv.core.Mat;

public class EffectFog extends Effect {

	private static final Color normalColor = Color.decode("#b4cad4");
	private static final Color hueColor = Color.decode("#3886a7");
	
	@Override
	public void applyFilter(Mat image) {
		// The copy is taken and blurred before any adjustment, so it keeps the original tones.
		JMat temp = CvTools.clone(image);
		blur(temp);
		cvImgAdj.brightnessContrast(image, 0, 1.2);
		cvImgBlend.hue(image, hueColor, 0.4, null);
		cvImgAdj.outLevels(image, 25, 220);
		cvImgAdj.saturation(image, -10);
		cvImgAdj.vignette(image, 0.3);
		imgBlend.normal(image, normalColor, null, 0.3f, null);
		cvImgAdj.brightnessContrast(image, 0, 1.05);
		imgBlend.softLight(image, null, temp, 0.4f, null);
		CvTools.release(temp);
	}
}
