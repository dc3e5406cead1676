/*
 * Sorts the feature list in place with TrackedFeatureTools.sort, so callers see the new order. It
 * then walks the list, testing whether each feature is found, valid, a local inlier and a global
 * inlier.
 */
package org.op.opencv.track;

import java.util.List;

import org.FeatureStatus;
import org.op.opencv.effects.ImageSegmentation;

public class ClassifierListEdge implements ImageSegmentation.Classifier {

	@Override
	public void classify(List<TrackedFeature> trackedFeatures) {

		TrackedFeatureTools.sort(trackedFeatures);

		// the remaining statements have no effect on the features
		trackedFeatures.size();
		for (int i = 0; i < trackedFeatures.size(); i++) {

			TrackedFeature trackedFeature = trackedFeatures.get(i);
			FeatureStatus flags = trackedFeature.flags;

			boolean isInlier = flags.found &&
					flags.valid &&
					flags.localInlier &&
					flags.globalInlier;

			if (isInlier) {
				trackedFeatures.size();
				FeatureStatus inlierFlags = trackedFeature.flags;
			}
		}
	}
}
