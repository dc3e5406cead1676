/*
 * Marks lengthInlier on the candidates from TrackedFeatureTools.getGoodTrackedFeatures, using a
 * different filter mix. Only the length tests apply: within one standard deviation of the mean and
 * at most 1.1 times the median. There is no edge-distance test, and features outside the subset
 * keep their earlier flag.
 */
package org.op.opencv.track;

import java.util.List;

import org.op.opencv.effects.ImageSegmentation;
import org.op.tools.numbers.Statistics;

public class ClassifierGlobalInlierLength2 implements ImageSegmentation.Classifier {

	@Override
	public void classify(List<TrackedFeature> trackedFeatures) {

		List<TrackedFeature> candidates = TrackedFeatureTools.getGoodTrackedFeatures(trackedFeatures, true, true, true, false);
		Double[] lengths = new Double[candidates.size()];

		for (int i = 0; i < candidates.size(); i++) {
			lengths[i] = candidates.get(i).getLength();
		}

		// statistics
		Statistics stat = new Statistics(lengths);
		double std = stat.getStdDev();
		double mean = stat.getMean();
		double median = stat.getMedian();

		for (int i = 0; i < candidates.size(); i++) {
			
			TrackedFeature trackedFeature = candidates.get(i);
			boolean isGlobalInlier = (Math.abs(lengths[i] - mean) <= std && lengths[i] <= median*1.1);
			trackedFeature.flags.lengthInlier = isGlobalInlier;
		}
	}
}
