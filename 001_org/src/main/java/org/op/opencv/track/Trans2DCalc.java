/*
 * Estimates frame-to-frame motion. getTrans updates the background/foreground segmentation with
 * the current frame, then tracks corners from lastImg into img and wraps them as TrackedFeatures.
 * It then runs the classifier chain to set each feature's flags, keeps the features that pass
 * every filter, and passes them to the transform estimator. Each early exit returns the zero
 * transform.
 */
package org.op.opencv.track;

import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.effects.ImageSegmentation;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;

public class Trans2DCalc {

	private IPointsMatcher matcher;
	private TransformEstimatorBase transformEstimator;
	private BgFgSegmentation bgFgSegmentation;


	public Trans2DCalc() {
		this.matcher = new PointsMatcherOpticalFlow();
		this.transformEstimator = new TransformEstimatorSimple();
		@SuppressWarnings("unused")
		TransformZeroCheck zeroCheck = new TransformZeroCheck();

		this.bgFgSegmentation = new BgFgSegmentation();
	}

	
	private void applyClassifiers(	List<TrackedFeature> trackedFeatures,
									MatOfByte status,
									MatOfFloat err,
									int imageId) {

		// Built on every call, so the classifiers use this frame's status, err and the mask
		// computed just before.
		ImageSegmentation.Classifier[] classifiers = new ImageSegmentation.Classifier[] {
				new ClassifierCvStatus(status, err),
				new ClassifierLocalInlier(),
				new ClassifierForeground(this.bgFgSegmentation.getErodedDilatedMask(), imageId),
				new ClassifierGlobalInlierLength(),
				new ClassifierGlobalInlierLength2() };

		// Classifiers run in array order on the same list.
		for (int i = 0; i < classifiers.length; i++) {
			classifiers[i].classify(trackedFeatures);
		}
	}


	public Trans2D getTrans(Mat img, Mat lastImg, int imageId) {
		Trans2D ret = null;

		Mat prevImgGray = null;
		Mat currImgGray = null;
		MatOfPoint corners = new MatOfPoint();
		MatOfPoint2f prevFeatures = new MatOfPoint2f();
		MatOfPoint2f currFeatures = new MatOfPoint2f();
		MatOfByte status = new MatOfByte();
		MatOfFloat err = new MatOfFloat();
		Mat sMat = CvTools.createMat();
		try {
			prevImgGray = lastImg;
			currImgGray = img;

			// Calculate foreground / background mask
			this.bgFgSegmentation.calcSegmentation(img);

			// extract tracking info
			try {
				this.matcher.matchPoints(prevImgGray, currImgGray, corners, prevFeatures, currFeatures, status, err);
			} catch (Exception e) {
				// If the matcher throws, the result is zero motion. The finally block still
				// releases the mats.
				return zeroTrans();
			}

			// create tracked features
			Size size = img.size();
			List<TrackedFeature> trackedFeatures = TrackedFeatureTools.getTrackedFeatures(prevFeatures, currFeatures, size);

			// apply classifiers
			this.applyClassifiers(trackedFeatures, status, err, imageId);

			Trans2DDebug.paintDebugImage(img, trackedFeatures, imageId);

			// use only the good points that are not in foreground and have non zero opencv stats.
			List<TrackedFeature> goodPoints = TrackedFeatureTools.getGoodTrackedFeatures(trackedFeatures, true, true, true, true);
			System.out.print(imageId + ". good: " + goodPoints.size() + ".");
			System.out.print("...");

			// With fewer than 5 good features the result is zero motion, and the console shows
			// "0".
			if (goodPoints.size() < 5) {
				System.out.println("0");
				return zeroTrans();
			}

			// apply transformation estimation algorithm
			sMat = this.transformEstimator.estimateTransform(goodPoints, size, img, imageId);

			// A null, empty or unreadable estimator result gives zero motion and prints "02".
			if ((sMat == null) || (sMat.total() == 0) || (sMat.get(0, 0) == null)) {
				System.out.println("02");
				return zeroTrans();
			} else {
				ret = this.transformEstimator.getTrans(sMat, size);
				System.out.println(ret.toString());
			}
		} catch (Exception e) {
			System.out.println("03");
			return zeroTrans();
		} finally {
			// Runs on every exit path, including early returns. The input images are not released
			// here.
			try {
				CvTools.release(corners);
				CvTools.release(currFeatures);
				CvTools.release(status);
				CvTools.release(err);
				CvTools.release(prevFeatures);
				CvTools.release(sMat);
			} catch (Exception e) {
			}
		}

		return ret;
	}


	/**
	 * The identity motion: no translation and no rotation.
	 */
	private static Trans2D zeroTrans() {
		return new Trans2D(0, 0, 0);
	}
}
