/*
 * Runs the same chain as instaNashville in CvImageEffects, except that its multiply step goes
 * through ImageBlending rather than CvImageBlending.
 */
package org.op.opencv.effects;

import java.awt.Color;
import java.util.List;

import org.op.opencv.CvTools;
import org.opencv.core.Core;
import org.opencv.core.Mat;

public class EffectDust extends Effect {
	
	private static final Color multiplyColor = Color.decode("#f6ddad");

	@Override
	public void applyFilter(Mat image) {
		Mat temp = CvTools.createMat(image.size(), image.type());
		List<Mat> channels = CvTools.getChannels(image);
		cvImgAdj.outLevels(channels.get(0), 80, 255); // C1
		Core.merge(channels, temp);
		CvTools.release(channels);
		imgBlend.multiply(temp, multiplyColor, null, 0.33f, null);
		cvImgAdj.brightnessContrast(temp, 20, 0.9);
		cvImgAdj.hue(temp, 8);
		cvImgAdj.colorBalance(temp, 3, 0, -3);
		// temp carries all the work after the merge, so copying it back is what changes image.
		temp.copyTo(image);
		CvTools.release(temp);
	}
}
