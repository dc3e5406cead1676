package org.op.opencv.track;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Size;

/**
 * The transform estimated from one subset of features, used to compare that subset against others.
 */
public class FeatureSubsetTransformation {

	/** Tracked features for this estimation. */
	final List<TrackedFeature> features;

	/** Simple transformation estimator. */
	private final TransformEstimatorBase estimator;

	/** Estimated transformation for subset. */
	final Trans2D transform;

	/** Scale factor for the inlier threshold. */
	private static double inlierThresholdScale = 1;


	/**
	 * Creates a new transform estimation on set of features.
	 * 
	 * @param features List of features for estimation.
	 */
	FeatureSubsetTransformation(List<TrackedFeature> features) {

		// features must not be empty, because the image size is taken from its first element.
		this.estimator = new TransformEstimatorSimple();
		
		// size of current image
		Size size = features.get(0).size;

		this.features = features;

		// calculate transformation
		Mat estimation = estimator.estimateTransform(features, size, null, 0);
		this.transform = estimator.getTrans(estimation, size);
	}

	/**
	 * Returns {@code true} if the specified transformation is within the threshold of this transformation (based on displacement).
	 * 
	 * @param trans Transformation to compare.
	 * @param thres Threshold for inlier.
	 * 
	 * @return {@code true} if this is an inlier.
	 */
	public boolean isInlier(Trans2D trans, double thres) {

		// Only the translation parts are compared, as Euclidean distance.
		double dst = Math.sqrt(Math.pow(transform.getX() - trans.getX(), 2) + Math.pow(transform.getY() - trans.getY(), 2));

		// Example: a scale of 1 and thres 2.5 accept a distance up to 2.5001.
		if (dst <= (inlierThresholdScale * thres) + 1e-4) {
			return true;
		}

		return false;
	}

	/**
	 * Returns {@code true} if the magnitudes of the specified and this transformation differ by less than 0.1.
	 * 
	 * @param compareTrans Transformation to compare to current transformation.
	 * 
	 * @return {@code true} if both magnitudes are nearly equal.
	 */
	public boolean isMinimum(Trans2D compareTrans) {

		// magnitude
		double magnitude = Math.sqrt(compareTrans.getX() * compareTrans.getX() + compareTrans.getY() * compareTrans.getY());
		double dstFromMinimums = Math.sqrt(transform.getX() * transform.getX() + transform.getY() * transform.getY());
		// Compares the lengths of the two translations only, so opposite directions of equal
		// length count as equal.
		double smVal = Math.abs(magnitude - dstFromMinimums);

		if (smVal < 0.1) {
			return true;
		}

		return false;
	}
}
