package org.op.opencv.track;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.op.opencv.effects.ImageSegmentation;

/**
 * Splits the features into groups of 50, estimates one transform per group, and marks whole groups
 * as inliers by how close their transform is to the mean one.
 */
public class ClassifierGlobalInlierTransform implements ImageSegmentation.Classifier {

	@Override
	public void classify(List<TrackedFeature> trackedFeatures) {
		
		// make random groups (takes the grouped features out of the input list)
		List<List<TrackedFeature>> groups = determineRandomGroups(trackedFeatures, 50);
		
		// calculate transformations for each group
		List<FeatureSubsetTransformation> estimators = calcFeatureTransformations(groups);
		
		// calculate inliers
		assignInliers(trackedFeatures, estimators);
	}

	/**
	 * Determines inliers and outliers of TrackFeature.
	 * 
	 * @param trackedFeatures List to add inliers and outliers to.
	 * @param estimators Estimators whose features get classified.
	 */
	private static void assignInliers(List<TrackedFeature> trackedFeatures, List<FeatureSubsetTransformation> estimators) {

		// The mean transform and the standard deviation are taken over the groups, not over single
		// features.
		Trans2D mean = TrackedFeatureStatistics.getMeanTrans(estimators);
		double stdDev = TrackedFeatureStatistics.getStdDevTrans(estimators);

		for (FeatureSubsetTransformation estimator : estimators) {

			boolean isInlier = estimator.isInlier(mean, stdDev);

			for (TrackedFeature trackedFeature : estimator.features) {
				
				trackedFeature.flags.globalInlier = isInlier;
			}

			// Refills the input list from the groups. Features left over from groups that did not
			// fill up stayed in the list and keep their previous flag.
			trackedFeatures.addAll(estimator.features);
		}

	}

	/**
	 * Determines random groups of TrackFeature with specified size.
	 * 
	 * @param trackedFeatures
	 *            List to get groups from. It keeps only the remainder afterwards.
	 * @param minSize
	 *            Size of each group.
	 * 
	 * @return Returns list of groups.
	 */
	private static List<List<TrackedFeature>> determineRandomGroups(List<TrackedFeature> trackedFeatures, int minSize) {
		// The result is deterministic because the seed is 0. Fewer than 50 features give no
		// groups, which leaves the list as it was.
		List<List<TrackedFeature>> groups = new ArrayList<>();

		// some random configuration
		int numGroups = trackedFeatures.size() / minSize;
		Random rand = new Random(0);

		// init random groups
		for (int k = 0; k < numGroups; k++) {
			groups.add(new ArrayList<TrackedFeature>());

			// fill current group
			while ((groups.get(k).size() < minSize) && (trackedFeatures.size() > 0)) {

				// get random item
				int index = rand.nextInt(trackedFeatures.size());
				TrackedFeature feature = trackedFeatures.remove(index);

				// add
				groups.get(k).add(feature);
			}
		}

		// The remainder, for example 20 of 120 features, stays in the list.

		return groups;
	}

	/**
	 * Calculates a estimator for each group.
	 * 
	 * @param groups
	 *            Groups to use for calculation.
	 * 
	 * @return Returns list of estimators.
	 */
	private static List<FeatureSubsetTransformation> calcFeatureTransformations(List<List<TrackedFeature>> groups) {

		List<FeatureSubsetTransformation> estimators = new ArrayList<>();

		for (List<TrackedFeature> group : groups) {
			FeatureSubsetTransformation estimator = new FeatureSubsetTransformation(group);
			estimators.add(estimator);
		}

		return estimators;
	}
}
