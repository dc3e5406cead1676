/*
 * Checks the tone adjustments of CvImageAdjustments. Exposure and levels run on a one-row ramp of
 * all 256 levels, and vignette runs on uniform test images. Results are read from a single
 * channel, since every pixel's channels start out equal.
 */
package org.op.opencv.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.op.opencv.CvLib;
import org.op.opencv.effects.CvImageAdjustments;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class AdjustmentsTest {

	static {
		CvLib.loadLibrary();
	}

	/** One row holding every 8-bit level, in all three channels. */
	private static Mat levels() {
		// A 1x256 three-channel row; pixel i is set to (i, i, i), so the column number equals the
		// input level.
		Mat m = new Mat(1, 256, CvType.CV_8UC3);
		for (int i = 0; i < 256; i++)
			m.put(0, i, i, i, i);
		return m;
	}

	private static int at(Mat m, int col) {
		// Reads channel 1; the ramp starts with equal values in all channels.
		return (int) m.get(0, col)[1];
	}

	@Test
	public void exposureBrightensOrDarkensMidtonesAndKeepsEnds() {
		CvImageAdjustments adj = new CvImageAdjustments();
		Mat up = levels();
		adj.exposure(up, 1.0);
		Mat down = levels();
		adj.exposure(down, -1.0);
		// Exposure +1 lifts level 64 above 80 and -1 drops it below 40, while 0 and 255 stay
		// fixed.
		assertTrue(at(up, 64) > 80);
		assertTrue(at(down, 64) < 40);
		assertEquals(0, at(up, 0));
		assertEquals(255, at(down, 255));
	}

	@Test
	public void levelsStretchLowToBlackHighToWhiteMidToGrey() {
		Mat m = levels();
		new CvImageAdjustments().levels(m, 50f, 125f, 200f);
		// With low 50, mid 125 and high 200: levels at or below 50 become 0, those at or above 200
		// become 255, and 125 maps to 128 within 1.
		assertEquals(0, at(m, 30));
		assertEquals(0, at(m, 50));
		assertEquals(128, at(m, 125), 1);
		assertEquals(255, at(m, 200));
		assertEquals(255, at(m, 230));
		Mat brighter = levels();
		new CvImageAdjustments().levels(brighter, 0f, 80f, 255f);
		// With the mid point at 80, level 80 reaches at least 127, and 200 stays below 255 because
		// high is 255.
		assertTrue(at(brighter, 80) >= 127 && at(brighter, 200) < 255);
	}

	@Test
	public void vignetteDarkensCornersByItsStrength() {
		CvImageAdjustments adj = new CvImageAdjustments();
		Mat full = TestImages.uniform(100, 200);
		adj.vignette(full, 1.0);
		Mat half = TestImages.uniform(100, 200);
		adj.vignette(half, 0.5);
		// At full strength, pixel (50, 50) stays above 190 while corner (0, 0) falls below 60; at
		// half strength the corner is at least 40 brighter than that but still under 160.
		assertTrue(full.get(50, 50)[0] > 190);
		assertTrue(full.get(0, 0)[0] < 60);
		double halfCorner = half.get(0, 0)[0];
		assertTrue(halfCorner > full.get(0, 0)[0] + 40 && halfCorner < 160);
	}
}
