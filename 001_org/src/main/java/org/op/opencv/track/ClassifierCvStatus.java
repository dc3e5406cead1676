package org.op.opencv.track;

import java.util.List;

import org.op.opencv.effects.ImageSegmentation;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfFloat;

/**
 * Sets found and valid on every feature, but only from the first status flag and the first error
 * value.
 */
public class ClassifierCvStatus implements ImageSegmentation.Classifier {

	/** Success flags for every point. 0 means fail. */
	private final byte[] flags;

	/** Difference of optical flow between frame A and B forward and backward. */
	private final float[] values;

	/**
	 * Creates a new OpenCV status classifier.
	 * 
	 * @param flags
	 *            Success flags for every point. 0 means fail.
	 * @param values
	 *            Difference of optical flow between frame A and B forward and
	 *            backward.
	 */
	ClassifierCvStatus(MatOfByte flags, MatOfFloat values) {
		this.flags = flags.toArray();
		this.values = values.toArray();
	}

	@Override
	public void classify(List<TrackedFeature> trackedFeatures) {

		for (TrackedFeature trackedFeature : trackedFeatures) {

			// Every feature gets the same result from index 0, and an empty flags array throws
			// here.
			trackedFeature.flags.found = (flags[0] == 1);
			// An error below 9999 counts as a valid track.
			trackedFeature.flags.valid = (values[0] < 9999);
		}
	}
}
