/*
 * Declares one operation that pairs points between two images, writing matched positions,
 * per-point status and errors into caller-supplied matrices.
 */
package org.op.opencv.track;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;

public interface IPointsMatcher {
	public void matchPoints(Mat matA, Mat matB, MatOfPoint pointsA, MatOfPoint2f pointsB, MatOfPoint2f pointsC, MatOfByte status, MatOfFloat errors);

}
