package org.op.opencv.track;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.video.BackgroundSubtractor;
import org.opencv.video.Video;

/**
 * Background and Foreground segmentation using K nearest neighours.
 */
public class BgFgSegmentation {

	// KNN:
	// createBackgroundSubtractorKNN(
	//     int history=500, 
	//     double dist2Threshold=400.0,
	//     boolean detectShadows=true)
	
	private BackgroundSubtractor backgroundSubtractor;
	private Mat foregroundMask;

	/**
	 * Constructs a new background and foreground segmentator.
	 */
	public BgFgSegmentation() {
		// History of 100 frames, squared-distance threshold 200, with shadow detection enabled.
		backgroundSubtractor = Video.createBackgroundSubtractorKNN(100, 200, true);
		foregroundMask = CvTools.createMat();
	}

	/**
	 * Calculates foreground/background segmentation.
	 * 
	 * @param frameCV Frame to segment; it is scaled down to a width of 320 first.
	 */
	public void calcSegmentation(Mat frameCV) {
		try {
			// resize
			int width = 320;
			// Aspect ratio. A 1920x1080 frame gives 1.777, so the resized height is
			// (int)(320/1.777) = 180.
			double scale = (double) frameCV.width() / frameCV.height();
			int height = (int) (width / scale);
			Size dsize = new Size(width, height);

			Mat bgrSmall = CvTools.resize(frameCV, dsize);
			
			// The subtractor keeps state across calls, so frames must be passed in order;
			// foregroundMask is overwritten each time at the 320-wide size.
			backgroundSubtractor.apply(bgrSmall, foregroundMask);
			CvTools.release(bgrSmall);
		} catch (Exception e) {
			// Failures are logged and swallowed, which leaves foregroundMask as it was after the
			// previous call.
			JavaApplication.log(e);
		}
	}

	/**
	 * Erodes with a 2x2 kernel to remove specks, then dilates with a 10x10 kernel to grow what
	 * remains. The returned mask is new, and the caller is responsible for releasing it.
	 */
	public Mat getErodedDilatedMask() {
		JMat mask = CvTools.createMat();

		JMat mat = CvTools.createMat(new Size(2, 2), CvType.CV_8UC1, new Scalar(1));
		Imgproc.erode(foregroundMask, mask, mat);

		JMat mat2 = CvTools.createMat(new Size(10, 10), CvType.CV_8UC1, new Scalar(1));
		Imgproc.dilate(mask, mask, mat2);

		CvTools.release(mat);
		CvTools.release(mat2);

		return mask;
	}
}
