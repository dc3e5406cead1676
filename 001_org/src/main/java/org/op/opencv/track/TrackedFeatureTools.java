/*
 * Converts between tracked point mats and TrackedFeature lists, filters features by their status
 * flags, and sorts them by displacement length.
 */
package org.op.opencv.track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.utils.Converters;

public class TrackedFeatureTools {


	/**
	 * localInlier and valid are always required. Each true argument also requires one more flag:
	 * shouldNotBeInForeground needs notInForeground, shouldHaveFlowInlierLength needs
	 * globalInlier, shouldHaveCvStatus needs found, and shouldHaveFlowInlierLength2 needs
	 * lengthInlier. Input order is kept.
	 */
	public static List<TrackedFeature> getGoodTrackedFeatures(	List<TrackedFeature> trackedFeatures,
																boolean shouldNotBeInForeground,
																boolean shouldHaveCvStatus,
																boolean shouldHaveFlowInlierLength,
																boolean shouldHaveFlowInlierLength2) {
		// use only the good points that are not in foreground and have non zero opencv stats.
		List<TrackedFeature> goodPoints = new ArrayList<TrackedFeature>();
		for (TrackedFeature tf : trackedFeatures) {
			if (	tf.flags.localInlier &&
					tf.flags.valid &&
					(tf.flags.notInForeground || !shouldNotBeInForeground) &&
					(tf.flags.globalInlier || !shouldHaveFlowInlierLength) &&
					(tf.flags.found || !shouldHaveCvStatus) &&
					(tf.flags.lengthInlier || !shouldHaveFlowInlierLength2)) {
				goodPoints.add(tf);
			}
		}
		return goodPoints;
	}


	/**
	 * Returns two new point mats, start points first and end points second, in which index i of
	 * each belongs to the same feature.
	 */
	public static Mat[] getMatchesMat(List<TrackedFeature> trackedFeatures) {
		ArrayList<Point> prevPointList = new ArrayList<Point>();
		ArrayList<Point> currPointList = new ArrayList<Point>();
		for (TrackedFeature tf : trackedFeatures) {
			prevPointList.add(tf.start);
			currPointList.add(tf.end);
		}
		Mat prevPts = Converters.vector_Point2f_to_Mat(prevPointList);
		Mat currPts = Converters.vector_Point2f_to_Mat(currPointList);
		return new Mat[] {prevPts, currPts};
	}


	/**
	 * Pairs points by index, so nextFeatures needs at least as many points as prevFeatures, and
	 * any extra points are ignored. Every feature shares the same size reference.
	 */
	public static List<TrackedFeature> getTrackedFeatures(MatOfPoint2f prevFeatures, MatOfPoint2f nextFeatures, Size size) {
		List<TrackedFeature> trackedFeatures = new ArrayList<TrackedFeature>();
		Point[] prevPountsArr = prevFeatures.toArray();
		Point[] nextPointsArr = nextFeatures.toArray();
		
		for (int i=0; i<prevPountsArr.length; i++) {
			trackedFeatures.add(new TrackedFeature(prevPountsArr[i], nextPointsArr[i], size));
		}
		
		return trackedFeatures;
	}


	/**
	 * Sorts the list in place, shortest displacement first.
	 */
	public static void sort(List<TrackedFeature> trackedFeatures) {
		Collections.sort(trackedFeatures, new Comparator<TrackedFeature>() {
			@Override
			public int compare(TrackedFeature t1, TrackedFeature t2) {
				Double a = new Double(t1.getLength());
				Double b = new Double(t2.getLength());
				return a.compareTo(b);
			}
		});
	}

}
