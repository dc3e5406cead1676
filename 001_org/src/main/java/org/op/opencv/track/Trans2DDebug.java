/*
 * Groups four overloads for drawing tracking debug output onto a frame; every overload has an
 * empty body, so calling them changes nothing.
 */
package org.op.opencv.track;

import java.util.List;

import org.opencv.core.Mat;

public class Trans2DDebug
	{
		public static void paintDebugImage(Mat image, List<TrackedFeature> trackedFeatures, int callCount)
		{
		}

		public static void paintDebugImage(Mat image, List<TrackedFeature> trackedFeatures, List<TrackedFeature> prevTrackedFeatures, String filename, int callCount)
		{
		}
		
		public static void paintDebugImage(Mat prev, Trans2D tRot, List<TrackedFeature> trackedFeatures, int callCount)
		{
		}

		public static void paintDebugImage(Mat prev, Trans2D tRot, Mat filtered, Mat rotated, int callCount)
		{
		}
	}
