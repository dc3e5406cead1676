package org.op.tools.fx.animate;

import java.util.Arrays;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.image.ImageView;

import org.op.tools.fx.animate.fxanim2.DeterministicPulseTimeline;

/**
 * <pre>
 * animator for an array of keyframes, played in one timeline
 * adjusts framerate for exact frame times (useful for gif capture)
 * </pre>
 */
public class ImageAnimatorKeyFrames extends ImageAnimator {

	private final List<KeyFrame> keyFrames;

	private Timeline tl;

	protected ImageAnimatorKeyFrames(final KeyFrame keyFrames[], boolean extendCanvas) {
		super(extendCanvas);
		this.keyFrames = Arrays.asList(keyFrames);
	}

	@Override
	public int[] getCanvasExtension() {
		// Key frames never extend the canvas, regardless of extendCanvas.
		return new int[] { 0, 0, 0, 0 };
	}

	@Override
	public double getDurationSec() {
		// Duration is not computed for key frames and is reported as zero.
		return 0d;
	}

	@Override
	protected void startAnimation(ImageView animationIv, Runnable onFinished, boolean recalculateFps, double viewFps,
			double playbackRate) {
		// A new timeline each start; stop only affects the latest one.
		tl = new Timeline();
		tl.getKeyFrames().addAll(keyFrames);
		tl.setRate(playbackRate);

		FxAnimations.setOnFinished(tl, onFinished);

		if (recalculateFps) {
			// Without a viewFps the timeline's own target rate drives the deterministic pulses.
			double fps = tl.getTargetFramerate();
			if (viewFps > 0)
				fps = viewFps;
			new DeterministicPulseTimeline().setup(tl, fps);
		}
		tl.play();
	}

	@Override
	public void stop() {
		// Before the first animate there is no timeline and no view to reset.
		if (tl == null)
			return;
		tl.stop();
		resetImageViewProperties();
	}
}
