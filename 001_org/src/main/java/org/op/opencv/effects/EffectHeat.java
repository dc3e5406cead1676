/*
 * Same steps as insta1977 in CvImageEffects: two channels adjusted on their own, then exposure, a
 * hue blend, contrast and color balance.
 */
package org.op.opencv.effects;

import java.awt.Color;
import java.util.List;

import org.op.opencv.CvTools;
import org.opencv.core.Core;
import org.opencv.core.Mat;

public class EffectHeat extends Effect {

	private static final Color hueColor = Color.decode("#FF0000");

	@Override
	public void applyFilter(Mat image) {
		Mat temp = CvTools.createMat(image.size(), image.type());
		List<Mat> channels = CvTools.getChannels(image);
		// Only channel indexes 2 and 0 are adjusted; the remaining channel passes through the
		// merge unchanged.
		cvImgAdj.outLevels(channels.get(2), 90, 255); // B
		cvImgAdj.outLevels(channels.get(0), 45, 255); // R
		Core.merge(channels, temp);
		CvTools.release(channels);
		cvImgAdj.exposure(temp, -0.25);
		cvImgBlend.hue(temp, hueColor, 0.4, null);
		cvImgAdj.brightnessContrast(temp, 15, 1.1);
		cvImgAdj.colorBalance(temp, 10, 0, -10);
		temp.copyTo(image);
		CvTools.release(temp);
	}
}
