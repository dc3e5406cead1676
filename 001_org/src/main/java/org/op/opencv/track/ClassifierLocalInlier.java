package org.op.opencv.track;

import java.util.List;

import org.op.opencv.effects.ImageSegmentation;
import org.opencv.core.Point;

/**
 * Marks a feature as a local inlier when its motion vector is close to the mean vector of its
 * neighbors.
 */
public class ClassifierLocalInlier implements ImageSegmentation.Classifier {

	/** Std. deviation scale factor. Used for local neighbors. */
	private static double stdDevFactor = 0.75;

	@Override
	public void classify(List<TrackedFeature> trackedFeatures) {

		for (TrackedFeature trackedFeature : trackedFeatures) {

			boolean isInlier = isLocalInlier(trackedFeatures, trackedFeature);
			trackedFeature.flags.localInlier = isInlier;
		}
	}
	
	/**
	 * Determines if specified {@link TrackedFeature} is local inlier.
	 * 
	 * @param trackedFeatures List of {@link TrackedFeature} to get neighbors from.
	 * @param trackedFeature {@link TrackedFeature} to check.
	 * 
	 * @return Returns <code>true</code> if this is a local inlier.
	 */
	private boolean isLocalInlier(List<TrackedFeature> trackedFeatures, TrackedFeature trackedFeature) {

		TrackedFeatureNeighbors neighbors = new TrackedFeatureNeighbors();
		TrackedFeatureStatistics statistics = new TrackedFeatureStatistics();
		
		boolean isInlier = false;

		// We need more than 2 neighbors.
		List<TrackedFeature> neighborList = neighbors.getNeighbors(trackedFeature, trackedFeatures, trackedFeature.size);

		// Two or fewer neighbors always gives false.
		if (neighborList.size() > 2) {

			Point mean = statistics.getMeanVector(neighborList);

			// current track feature
			Point start = trackedFeature.start;
			Point end = trackedFeature.end;
			Point vector = new Point(end.x - start.x, end.y - start.y);

			// distance
			double dist = Math.sqrt(Math.pow(vector.x - mean.x, 2) + Math.pow(vector.y - mean.y, 2));
			
			// std deviation
			double std = statistics.getStdDev(neighborList);
			
			// The epsilon keeps a zero-spread neighborhood where dist is 0 counting as an inlier.
			// Example: std 4 gives a threshold of 3.0001.
			isInlier = (dist <= (stdDevFactor * std) + 1.0e-04);   // eps on rhs
		}

		return isInlier;
	}
}
