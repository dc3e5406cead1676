/*
 * Runs each effect that EffectsLibrary names on a fresh copy of one shared test image. It checks
 * that the size and type stay the same, that the pixels change, that half strength gives a partial
 * change, and that an unknown name or zero strength changes nothing.
 */
package org.op.opencv.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.op.opencv.CvLib;
import org.op.opencv.effects.EffectsLibrary;
import org.opencv.core.Core;
import org.opencv.core.Mat;

public class EffectsTest {

	static {
		CvLib.loadLibrary();
	}

	/**
	 * Effects filter in place, so every test clones this image and never filters it directly.
	 */
	private static final Mat ORIGINAL = TestImages.colourful(160, 120);

	@Test
	public void everyLookChangesTheImageAndKeepsItsSize() {
		EffectsLibrary library = new EffectsLibrary();
		List<String> names = library.getEffectNames();
		// The library must list exactly 23 names, so adding or removing an effect means changing
		// this count.
		assertEquals(23, names.size());
		for (String name : names) {
			Mat img = ORIGINAL.clone();
			library.getEffect(name).filter(img, 1.0);
			assertEquals(name, ORIGINAL.size(), img.size());
			assertEquals(name, ORIGINAL.type(), img.type());
			assertTrue(name, Core.norm(ORIGINAL, img) > 0);
		}
	}

	@Test
	public void partStrengthMixesLookWithOriginal() {
		EffectsLibrary library = new EffectsLibrary();
		Mat full = ORIGINAL.clone();
		library.getEffect("Heat").filter(full, 1.0);
		Mat half = ORIGINAL.clone();
		library.getEffect("Heat").filter(half, 0.5);
		double toFull = Core.norm(ORIGINAL, full);
		double toHalf = Core.norm(ORIGINAL, half);
		// At strength 0.5 the distance from the original must lie between 30% and 70% of the
		// distance at full strength, which is what a roughly linear mix of the effect with the
		// original gives.
		assertTrue(toHalf > 0.3 * toFull && toHalf < 0.7 * toFull);
	}

	@Test
	public void unknownLookOrZeroStrengthLeavesImage() {
		EffectsLibrary library = new EffectsLibrary();
		Mat img = ORIGINAL.clone();
		// getEffect returns a usable effect even for an unknown name, and filtering with it leaves
		// the pixels alone.
		library.getEffect("NoSuchLook").filter(img, 1.0);
		library.getEffect("Heat").filter(img, 0.0);
		assertEquals(0, Core.norm(ORIGINAL, img), 0);
	}
}
