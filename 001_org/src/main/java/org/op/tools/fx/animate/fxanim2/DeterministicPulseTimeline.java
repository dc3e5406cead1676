package org.op.tools.fx.animate.fxanim2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.util.Duration;

/**
 * Makes a timeline change its values only at exact multiples of 1/fps. The key values move into
 * a ClipInterpolator2; the timeline keeps one key frame per video frame, which sets the values for
 * that frame's time, plus the named frames and handlers it had.
 */
public class DeterministicPulseTimeline
{
	/**
	 * A tick is 1/6 ms, so one frame at 30 fps is 200 ticks.
	 */
	private static final double TICKS_PER_MS = 6.0;

	private boolean started = false;

	public void setup(final Timeline timeline, double fps)
	{
		final KeyFrame[] keyFrames = timeline.getKeyFrames().toArray(new KeyFrame[0]);
		// Sorted by time, because the interpolators expect frames and keyTimes in ascending order.
		Arrays.sort(keyFrames, Comparator.comparing(KeyFrame::getTime));
		final long[] keyTimes = new long[keyFrames.length];
		for (int i = 0; i < keyFrames.length; i++)
			keyTimes[i] = toTicks(keyFrames[i].getTime());

		final ClipInterpolator2 interpolator = ClipInterpolator2.create(keyFrames, keyTimes);
		final long endTicks = toTicks(timeline.getCycleDuration());
		// For example, 30 fps gives round(6000 / 30) = 200 ticks; the step is at least 1 at very
		// high rates.
		final long stepTicks = Math.max(1, Math.round(1000.0 * TICKS_PER_MS / fps));

		List<KeyFrame> frames = new ArrayList<>();
		// The loop runs one step past the end so a frame at exactly endTicks is always added. For
		// 1 s at 200 ticks, frames fall at 0, 200, ..., 6000.
		for (long t = 0; t < endTicks + stepTicks; t += stepTicks)
		{
			final long ticks = Math.min(t, endTicks);
			frames.add(new KeyFrame(Duration.millis(ticks / TICKS_PER_MS), event -> {
				// A replay reads the start values of targets without a frame at time zero again.
				if (ticks == 0 && started)
					interpolator.validate(true);
				started = true;
				interpolator.interpolate(ticks);
			}));
		}
		// Intervals must exist before the timeline first plays, since every frame handler
		// interpolates.
		interpolator.validate(false);
		for (KeyFrame keyFrame : keyFrames)
			if (keyFrame.getOnFinished() != null || keyFrame.getName() != null)
				frames.add(new KeyFrame(keyFrame.getTime(), keyFrame.getName(), keyFrame.getOnFinished()));

		// Replaces every original frame; from here on, their key values live only in the
		// interpolator.
		timeline.getKeyFrames().setAll(frames);
	}

	private static long toTicks(Duration duration)
	{
		return Math.round(duration.toMillis() * TICKS_PER_MS);
	}
}
