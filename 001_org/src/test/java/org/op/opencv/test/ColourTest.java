/*
 * Checks automatic white balance and palette-based colour replacement. A warm cast is added to a
 * colourful test image; the computed temperature and tint must at least halve the channel spread
 * when applied. The palette test builds a two-colour BGRA image, maps one palette colour to
 * another and checks that only that half changes.
 */
package org.op.opencv.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javafx.scene.paint.Color;

import org.junit.Test;
import org.op.opencv.CvLib;
import org.op.opencv.effects.CvImageAdjustments;
import org.op.opencv.palette.ColorMap;
import org.op.opencv.palette.ColorReplacement;
import org.op.opencv.palette.MatColorAnalyzer;
import org.op.opencv.palette.MatColorComposition;
import org.op.opencv.palette.MatPalette;
import org.op.opencv.wb.WhiteBalanceCalculator;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;

public class ColourTest {

	static {
		CvLib.loadLibrary();
	}

	private static double spread(Mat img) {
		double[] mean = Core.mean(img).val;
		// Spread is the largest channel mean minus the smallest; an image whose average is neutral
		// grey gives 0.
		return Math.max(mean[0], Math.max(mean[1], mean[2])) - Math.min(mean[0], Math.min(mean[1], mean[2]));
	}

	@Test
	public void whiteBalanceCorrectsAWarmCast() {
		Mat img = TestImages.colourful(160, 120);
		// The channels are in BGR order, so -25 and +25 lower blue and raise red, which gives a
		// warm cast.
		Core.add(img, new Scalar(-25, 0, 25), img);
		int[] tempTint = WhiteBalanceCalculator.calcAutoWhiteBalance(img);
		// A warm cast is expected to give a negative temperature value.
		assertTrue(Arrays.toString(tempTint), tempTint[0] < 0);
		double before = spread(img);
		new CvImageAdjustments().colorTemp(img, tempTint[0], tempTint[1]);
		// Applying the computed values must at least halve the spread between channel means.
		assertTrue(spread(img) < before / 2);
	}

	@Test
	public void colourMapReplacesOnePaletteColour() {
		// BGR (0, 0, 255) is red in the left 20 columns; the right 20 columns are set to blue,
		// (255, 0, 0).
		Mat img = new Mat(20, 40, CvType.CV_8UC4, new Scalar(0, 0, 255, 255));
		img.submat(new Rect(20, 0, 20, 20)).setTo(new Scalar(255, 0, 0, 255));
		MatPalette palette = new MatPalette(img);
		MatColorComposition composition = new MatColorAnalyzer(img, palette).analyze();
		// Exactly two palette colours, and red is found as rgb(255, 0, 0), which confirms the BGR
		// reading.
		assertEquals(2, palette.getPalette().size());
		assertTrue(palette.getPalette().contains(Color.rgb(255, 0, 0)));

		ColorMap map = new ColorMap();
		map.put(Color.rgb(255, 0, 0), Color.rgb(0, 255, 0));
		Mat result = new ColorReplacement().replaceColors(img, composition, map);
		// Pixel (5, 5) in the red half turns green, (0, 255, 0); pixel (5, 30) in the blue half
		// keeps its colour, within 1.
		assertArrayEquals(new double[] { 0, 255, 0, 255 }, result.get(5, 5), 1);
		assertArrayEquals(new double[] { 255, 0, 0, 255 }, result.get(5, 30), 1);
	}
}
