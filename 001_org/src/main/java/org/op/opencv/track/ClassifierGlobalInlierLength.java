/*
 * Flags length outliers among a filtered subset of tracked features. The candidates come from
 * TrackedFeatureTools.getGoodTrackedFeatures, and their lengths give a mean, a standard deviation
 * and a median. Each end point's distance to the nearest image edge is divided by that deviation.
 * A candidate is a global inlier only when three tests pass: its length lies within one deviation
 * of the mean, its length is at most 1.1 times the median, and its edge distance is at least the
 * average edge distance. Features outside the subset keep their earlier flag.
 */
package org.op.opencv.track;

import java.util.List;

import org.op.opencv.effects.ImageSegmentation;
import org.op.tools.numbers.Statistics;

public class ClassifierGlobalInlierLength implements ImageSegmentation.Classifier {

	@Override
	public void classify(List<TrackedFeature> trackedFeatures) {

		List<TrackedFeature> candidates = TrackedFeatureTools.getGoodTrackedFeatures(trackedFeatures, true, true, false, false);
		Double[] lengths = new Double[candidates.size()];

		for (int i = 0; i < candidates.size(); i++) {
			lengths[i] = candidates.get(i).getLength();
		}

		// statistics
		Statistics stat = new Statistics(lengths);
		double std = stat.getStdDev();
		double mean = stat.getMean();
		double median = stat.getMedian();

		// border distances
		double[] borderDist = new double[lengths.length];

		for (int i = 0; i < borderDist.length; i++) {

			TrackedFeature trackedFeature = candidates.get(i);

			// border distance
			double dst;
			dst = Math.min(Math.abs(trackedFeature.end.x), Math.abs(trackedFeature.end.x - trackedFeature.size.width));
			dst = Math.min(dst, Math.abs(trackedFeature.end.y));
			dst = Math.min(dst, Math.abs(trackedFeature.end.y - trackedFeature.size.height));

			// normalize
			dst /= std;

			borderDist[i] = dst;
		}

		//  border distance
		Statistics statBD = new Statistics(borderDist);
		double meanBD = statBD.getMean();

		for (int i = 0; i < lengths.length; i++) {
			TrackedFeature trackedFeature = candidates.get(i);
			
			// Example: with mean 10, std 2 and median 9, a length of 11 fails, because 11 exceeds
			// 9.9 even though it lies within one deviation.
			boolean isGlobalInlier = (Math.abs(lengths[i] - mean) <= std && borderDist[i] >= meanBD && lengths[i] <= median*1.1);
			
			trackedFeature.flags.globalInlier = isGlobalInlier;
		}
	}
}
