/*
 * Checks that Trans2DCalc recovers a known pure shift between two crops of one textured scene,
 * within 0.3 px on each axis and with no rotation.
 */
package org.op.opencv.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.op.opencv.CvLib;
import org.op.opencv.track.Trans2D;
import org.op.opencv.track.Trans2DCalc;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class Trans2DCalcTest {

	static {
		CvLib.loadLibrary();
	}

	@Test
	public void estimatesTheShiftBetweenTwoFrames() {
		// The fixed seed makes the rectangles, and so the tracked corners, the same on every run.
		Mat scene = TestImages.textured(460, 340, 7);
		Mat prev = scene.submat(new Rect(40, 40, 400, 280)).clone();
		// the content of the second frame lies 6 px right and 4 px down
		Mat curr = scene.submat(new Rect(34, 36, 400, 280)).clone();
		// The current frame comes first and the previous frame second; swapping them would flip
		// the sign of the expected shift.
		Trans2D t = new Trans2DCalc().getTrans(curr, prev, 1);
		assertEquals(6, t.getX(), 0.3);
		assertEquals(4, t.getY(), 0.3);
		assertEquals(0, t.getA(), 0.01);
	}
}
