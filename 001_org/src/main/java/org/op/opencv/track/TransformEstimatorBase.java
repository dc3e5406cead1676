package org.op.opencv.track;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Size;

/**
 * Base class for estimating transformation between two specific frames.
 */
public abstract class TransformEstimatorBase
{
	/**
	 * Estimates the transformation from previous frame to the current one.
	 * 
	 * @param trackedFeatures - tracked features.
	 * @param frameSize - frame size
	 * @param foregroundMask - foreground mask
	 * @param callCount - call counter
	 * @return estimated transformation matrix
	 */
	public abstract Mat estimateTransform(List<TrackedFeature> trackedFeatures, Size frameSize, Mat foregroundMask, int callCount);
	
	/**
	 * Expects a 2x3 matrix such as estimateRigidTransform returns. Scale is folded into the offset
	 * about the frame centre: with a scale of 0.98 and a width of 640, x shrinks by 0.02*320 =
	 * 6.4.
	 */
	public Trans2D getTrans(Mat res, Size frameSize)
	{
		double dx = res.get(0, 2)[0];
		double dy = res.get(1, 2)[0];
		double da = Math.atan2(res.get(1, 0)[0], res.get(0, 0)[0]);
		double ds = Math.signum(res.get(0, 0)[0]) * Math.sqrt(Math.pow(res.get(0, 0)[0], 2) + Math.pow(res.get(0, 1)[0], 2));
		
		return new Trans2D(dx + (ds - 1) * frameSize.width / 2, dy + (ds - 1) * frameSize.height / 2, da);
	}
}
