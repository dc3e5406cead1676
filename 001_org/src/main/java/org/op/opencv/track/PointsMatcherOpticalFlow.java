/*
 * Finds corners in the previous grayscale frame and tracks them into the current frame with
 * pyramidal Lucas-Kanade optical flow. The results go into the mats the caller passes in:
 * prevFeatures holds the corner positions, and nextFeatures, status and err hold the tracked
 * positions, per-point found flags and errors, in the same index order.
 */
package org.op.opencv.track;

import org.op.opencv.CvTools;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;
import org.opencv.video.Video;

public class PointsMatcherOpticalFlow implements IPointsMatcher {
	
	private TermCriteria termCriteria;
	
	
	public PointsMatcherOpticalFlow() {
		// Each point's search stops after 30 iterations or when its update falls below 0.001,
		// whichever comes first.
		this.termCriteria = new TermCriteria(TermCriteria.MAX_ITER | TermCriteria.EPS, 30, 0.001);
	}
	
	
	@Override
	public void matchPoints(Mat prevImageGray, Mat currImageGray, MatOfPoint corners, MatOfPoint2f prevFeatures, MatOfPoint2f nextFeatures, MatOfByte status, MatOfFloat err) {
		// Keeps at most 400 corners whose response is at least 1% of the strongest corner's,
		// spaced at least 30 pixels apart.
		Imgproc.goodFeaturesToTrack(prevImageGray, corners, 400, 0.01, 30);
		
		// now find the features points in the new image
		prevFeatures.fromArray(CvTools.getPoint2f(corners).toArray());
		// Searches a 21x21 window over up to 5 pyramid levels.
		Video.calcOpticalFlowPyrLK(prevImageGray, currImageGray, prevFeatures, nextFeatures, status, err, new Size(21, 21), 5, this.termCriteria, 8, 0.001);
	}

}
