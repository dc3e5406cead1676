/*
 * Checks the ImageBlending modes and CvImageBlending.hardLight against expected 8-bit values. It
 * uses a uniform grey target of 102 (0.4) and the colour 51, 153, 204 (0.2, 0.6, 0.8 as RGB).
 * Results come back in OpenCV's BGR order, so NORMAL yields 204, 153, 51. A tolerance of 1 absorbs
 * rounding.
 */
package org.op.opencv.test;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Color;

import org.junit.Test;
import org.op.opencv.CvLib;
import org.op.opencv.effects.CvImageBlending;
import org.op.opencv.effects.ImageBlending;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

public class BlendModesTest {

	static {
		// The OpenCV native library must be loaded before any Mat is built.
		CvLib.loadLibrary();
	}

	/** Grey 0.4 under the colour r 0.2, g 0.6, b 0.8, at full intensity; results in BGR. */
	private static double[] blend(int mode, float intensity, float[] mask) {
		Mat target = new Mat(1, 2, CvType.CV_8UC3, new Scalar(102, 102, 102));
		new ImageBlending().blend(mode, target, new Color(51, 153, 204), null, intensity, mask);
		return target.get(0, 0);
	}

	@Test
	public void eachModeGivesItsFormula() {
		// MULTIPLY, for example: 0.4 × 0.8 = 0.32 → 81, 0.4 × 0.6 → 61 and 0.4 × 0.2 → 20. SCREEN
		// gives 1 − 0.6 × 0.2 = 0.88 → 224 on blue.
		assertArrayEquals(new double[] { 204, 153, 51 }, blend(ImageBlending.NORMAL, 1f, null), 1);
		assertArrayEquals(new double[] { 81, 61, 20 }, blend(ImageBlending.MULTIPLY, 1f, null), 1);
		assertArrayEquals(new double[] { 224, 193, 132 }, blend(ImageBlending.SCREEN, 1f, null), 1);
		// OVERLAY on the dark base of 0.4 uses 2 × 0.4 × 0.8 = 0.64 → 163 on blue.
		assertArrayEquals(new double[] { 163, 122, 40 }, blend(ImageBlending.OVERLAY, 1f, null), 1);
		assertArrayEquals(new double[] { 138, 114, 65 }, blend(ImageBlending.SOFTLIGHT, 1f, null), 1);
		assertArrayEquals(new double[] { 127, 0, 0 }, blend(ImageBlending.COLORBURN, 1f, null), 1);
	}

	@Test
	public void intensityAndMaskWeighTheBlend() {
		// Half intensity lands midway: 102 + (204 − 102) × 0.5 = 153.
		assertArrayEquals(new double[] { 153, 127, 76 }, blend(ImageBlending.NORMAL, 0.5f, null), 1);
		Mat target = new Mat(1, 2, CvType.CV_8UC3, new Scalar(102, 102, 102));
		// The mask holds one weight per pixel: 0 leaves pixel 0 at grey, and 1 applies the full
		// colour to pixel 1.
		new ImageBlending().blend(ImageBlending.NORMAL, target, new Color(51, 153, 204), null, 1f, new float[] { 0f, 1f });
		assertArrayEquals(new double[] { 102, 102, 102 }, target.get(0, 0), 1);
		assertArrayEquals(new double[] { 204, 153, 51 }, target.get(0, 1), 1);
	}

	@Test
	public void hardLightBlendsIntoSrcAndLeavesTheLayer() {
		Mat src = new Mat(1, 2, CvType.CV_8UC3, new Scalar(102, 102, 102));
		Mat layer = new Mat(1, 2, CvType.CV_8UC3, new Scalar(204, 153, 51));
		new CvImageBlending().hardLight(src, layer, 1, null);
		// the bright layer takes the screen branch
		assertArrayEquals(new double[] { 194, 133, 10 }, src.get(0, 0), 1);
		// Zero tolerance: the layer Mat must come back byte for byte unchanged.
		assertArrayEquals(new double[] { 204, 153, 51 }, layer.get(0, 0), 0);
	}
}
