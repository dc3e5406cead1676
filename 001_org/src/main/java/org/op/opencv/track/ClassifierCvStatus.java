package org.op.opencv.track;

import java.util.List;

import org.op.opencv.effects.ImageSegmentation;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfFloat;

/**
 * Sets found and valid on every feature from its status flag and error value.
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

		for (int i = 0; i < trackedFeatures.size(); i++) {
			TrackedFeature trackedFeature = trackedFeatures.get(i);

			trackedFeature.flags.found = (flags[i] == 1);
			// An error below 9999 counts as a valid track.
			trackedFeature.flags.valid = (values[i] < 9999);
		}
	}
}
