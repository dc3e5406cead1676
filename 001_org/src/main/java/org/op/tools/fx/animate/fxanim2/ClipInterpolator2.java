package org.op.tools.fx.animate.fxanim2;

import javafx.animation.KeyFrame;
import javafx.util.Duration;

/**
 * Sets the key values of a sequence of key frames at a given time, in ticks. Two key frames get the
 * simpler TwoKeyFrameInterpolator, any other count the KeyFrameInterpolator.
 */
public abstract class ClipInterpolator2
{
	static ClipInterpolator2 create(KeyFrame[] keyFrames, long[] keyTimes)
	{
		// Any count but two, counting an implicit start frame, gets the general interpolator.
		if (countKeyFrames(keyFrames) != 2)
			return new KeyFrameInterpolator(keyFrames, keyTimes);
		// A single frame after time zero is interpolated from the values found at the start.
		if (keyFrames.length == 1)
			return new TwoKeyFrameInterpolator(keyFrames[0], keyTimes[0]);
		// Two explicit frames, the first at time zero; the length is the second frame's ticks.
		return new TwoKeyFrameInterpolator(keyFrames[0], keyFrames[1], keyTimes[1]);
	}

	/**
	 * Counts an implicit frame at time zero when the first frame starts later.
	 */
	static int countKeyFrames(KeyFrame[] keyFrames)
	{
		// With no frames, the implicit start frame still counts, so the result is never below 1.
		if (keyFrames.length == 0)
			return 1;
		// For example, frames at 0.5 s and 1 s count as three, and frames at 0 s and 1 s count as
		// two.
		return keyFrames[0].getTime().greaterThan(Duration.ZERO) ? keyFrames.length + 1 : keyFrames.length;
	}

	abstract ClipInterpolator2 setKeyFrames(KeyFrame[] keyFrames, long[] keyTimes);

	abstract void interpolate(long ticks);

	/**
	 * Builds the intervals when the frames changed; with reuse, the start values of targets that
	 * have none at time zero are read again.
	 */
	abstract void validate(boolean reuse);
}
