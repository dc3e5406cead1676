/*
 * Collects the features whose start point lies within 15% of the frame width horizontally and
 * within 15% of the frame height vertically of the given feature's start point. The given feature
 * is included if it is in the list.
 */
package org.op.opencv.track;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Size;

public class TrackedFeatureNeighbors {


	public List<TrackedFeature> getNeighbors(TrackedFeature feature, List<TrackedFeature> trackedFeatures, Size size) {
		List<TrackedFeature> neighbors = new ArrayList<TrackedFeature>();
		
		for (TrackedFeature trackedFeature : trackedFeatures) {
			boolean neighbour = true;
			
			// The test is strict: at a width of 640 a horizontal gap must be under 96 pixels.
			neighbour &= Math.abs(feature.start.x - trackedFeature.start.x) < 0.15 * size.width;
			neighbour &= Math.abs(feature.start.y - trackedFeature.start.y) < 0.15 * size.height;
			if (neighbour) {
				neighbors.add(trackedFeature);
			}
		}
		
		return neighbors;
	}
}
