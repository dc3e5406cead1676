package org.op.opencv.track;

import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.effects.ImageSegmentation;
import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Marks features as foreground by checking them against a mask; the mask is released after one
 * classify call.
 */
public class ClassifierForeground implements ImageSegmentation.Classifier {

	/** Mask to use. */
	private Mat mask;

	/** Count that enables the mask check when above 15. */
	private final int minCount;

	/**
	 * Creates a new ClassifierForeground.
	 * 
	 * @param mask
	 *            Mask to use. Released after classification.
	 * @param minCount
	 *            Count that enables the mask check when above 15.
	 */
	ClassifierForeground(Mat mask, int minCount) {
		this.mask = mask;
		this.minCount = minCount;
	}

	@Override
	public void classify(List<TrackedFeature> trackedFeatures) {

		for (TrackedFeature trackedFeature : trackedFeatures) {

			boolean foreground = true;
			// At 15 or below, every feature is marked foreground without looking at the mask.
			if (minCount > 15) {
				foreground = check(trackedFeature, this);
			}

			trackedFeature.flags.notInForeground = foreground;
		}

		// This runs after the loop, so the classifier can be used only once; a second call would
		// check against a null mask.
		CvTools.release(mask);
		mask = null;
	}

	/**
	 * Checks a {@link TrackedFeature} against the mask.
	 * 
	 * @param trackedFeature {@link TrackedFeature} to match with mask.
	 * @param cfg Classifier holding the mask.
	 * 
	 * @return Returns <code>true</code> if the end point lies inside the mask and the mask value at the start point is below 250.
	 */
	private static boolean check(TrackedFeature trackedFeature, ClassifierForeground cfg) {

		// scale feature coordinates to mask size
		double scale = cfg.mask.width() / trackedFeature.size.width;

		Point end = new Point(scale * trackedFeature.end.x, scale * trackedFeature.end.y);

		// end point must be inside foreground mask
		if (end.x < 0 || end.y < 0 || end.x >= cfg.mask.width() || end.y >= cfg.mask.height()) {
			// An end point outside the mask makes the feature background.
			return false;
		}

		Point start = new Point(scale * trackedFeature.start.x, scale * trackedFeature.start.y);
		double maskValueAt = cfg.maskValueAt(start);

		// The value is read at the start point, not the end point, and anything below 250 counts
		// as foreground.
		return (maskValueAt < 250);
	}

	/**
	 * Returns the value in {@link #mask} at specified point.
	 * @param points Point to get value for.
	 * 
	 * @return Returns the value at specified point. Return <code>0</code> if specified point isn't inside mask.
	 */
	private double maskValueAt(Point points) {
		double maskVal = 0;
		// Truncates to whole pixels, so a coordinate of 3.9 reads column 3.
		int x = (int) points.x;
		int y = (int) points.y;

		try {
			// Out-of-range points and any exception from get produce 0, which check treats as
			// foreground.
			if ((mask != null) && (y >= 0) && (y < mask.rows()) && (x >= 0) && (x < mask.cols()) && (mask.get(y, x) != null)) {
				maskVal = mask.get(y, x)[0];
			}
		} catch (Exception e) {
			// nothing to do
		}

		return maskVal;
	}
}
