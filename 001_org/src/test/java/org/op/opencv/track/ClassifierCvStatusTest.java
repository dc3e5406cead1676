/*
 * Checks two feature classifiers on lists of TrackedFeature. ClassifierCvStatus takes per-feature
 * status bytes and error values, as optical-flow tracking produces them, and writes them into each
 * feature's flags by index. ClassifierGlobalInlierTransform must leave the list's members intact.
 */
package org.op.opencv.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.op.opencv.CvLib;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfFloat;
import org.opencv.core.Point;
import org.opencv.core.Size;

public class ClassifierCvStatusTest {

	static {
		CvLib.loadLibrary();
	}

	@Test
	public void eachFeatureTakesItsOwnStatusAndError() {
		List<TrackedFeature> features = new ArrayList<>();
		for (int i = 0; i < 3; i++)
			features.add(new TrackedFeature(i, i, i + 1, i + 1));
		// The status bytes 1, 0, 1 set found. Only the third error, 10000, clears valid, so a zero
		// status alone leaves valid true.
		new ClassifierCvStatus(new MatOfByte(new byte[] { 1, 0, 1 }), new MatOfFloat(1f, 2f, 10000f)).classify(features);
		boolean[] found = new boolean[3], valid = new boolean[3];
		for (int i = 0; i < 3; i++) {
			found[i] = features.get(i).flags.found;
			valid[i] = features.get(i).flags.valid;
		}
		assertArrayEquals(new boolean[] { true, false, true }, found);
		assertArrayEquals(new boolean[] { true, true, false }, valid);
	}

	@Test
	public void globalInlierTransformKeepsTheFeaturesBeyondFullGroups() {
		List<TrackedFeature> features = new ArrayList<>();
		for (int i = 0; i < 120; i++)
			features.add(new TrackedFeature(new Point(i % 12 * 20, i / 12 * 20), new Point(i % 12 * 20 + 2, i / 12 * 20 + 1), new Size(320, 240)));
		List<TrackedFeature> given = new ArrayList<>(features);
		new ClassifierGlobalInlierTransform().classify(features);
		assertEquals(120, features.size());
		// The classify call must neither drop nor add features, only flag them.
		assertTrue(features.containsAll(given));
	}
}
