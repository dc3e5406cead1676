package org.op.opencv.effects;

import org.op.opencv.CvTools;
import org.op.video.filter.HistogramStretch;
import org.opencv.core.CvType;
import org.opencv.core.Core;
import org.opencv.core.Mat;

/**
 * Levels through a lookup table on 8-bit images: low maps to 0, high to 255 and mid to 127.5,
 * with a gamma curve in between.
 */
public class HistogramStretchComp extends HistogramStretch {

	@Override
	public void adjustLevels(Mat frame, float levelsLow, float levelsMid, float levelsHigh) {
		// At least 1, so high at or below low neither divides by zero nor flips the ramp.
		double range = Math.max(1, levelsHigh - levelsLow);
		// Kept inside (0, 1): at 0 or 1 the logarithm below would make gamma zero or infinite.
		double midPos = Math.min(0.99, Math.max(0.01, (levelsMid - levelsLow) / range));
		// Chosen so that midPos^gamma = 0.5: low 0, mid 64, high 255 gives midPos 0.25 and gamma
		// about 0.5.
		double gamma = Math.log(0.5) / Math.log(midPos);
		byte[] table = new byte[256];
		for (int i = 0; i < 256; i++) {
			double x = Math.min(1, Math.max(0, (i - levelsLow) / range));
			// Values above 127 become negative bytes with the same bits, so 255 is stored as 255.
			table[i] = (byte) Math.round(255 * Math.pow(x, gamma));
		}
		Mat lut = CvTools.createMat(1, 256, CvType.CV_8UC1);
		lut.put(0, 0, table);
		Core.LUT(frame, lut, frame);
		CvTools.release(lut);
	}
}
