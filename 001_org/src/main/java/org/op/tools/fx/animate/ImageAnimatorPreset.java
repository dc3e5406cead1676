/*
 * Drives an AnimationFX preset as an ImageAnimator: startAnimation configures the preset's own
 * timeline with rate, finish callback and optional fixed frame rate before playing it, and stop
 * halts it and resets the image view.
 */
package org.op.tools.fx.animate;

import javafx.animation.Timeline;
import javafx.scene.image.ImageView;

import org.op.tools.fx.animate.animatefx.animation.AnimationFX;
import org.op.tools.fx.animate.fxanim2.DeterministicPulseTimeline;

/**
 * <pre>
 * animator for an animatefx animation, provides its canvasextension
 * adjusts framerate for exact frame times (useful for gif capture)
 * </pre>
 */
public class ImageAnimatorPreset extends ImageAnimator {

	private final AnimationFX animation;

	protected ImageAnimatorPreset(final AnimationFX a, boolean extendCanvas) {
		super(extendCanvas);
		animation = a;
	}

	@Override
	public int[] getCanvasExtension() {
		// Without canvas extension the snapshot viewport keeps zero offsets on all four sides.
		if (!extendCanvas)
			return new int[] { 0, 0, 0, 0 };
		return animation.getCanvasExtension();
	}

	@Override
	public double getDurationSec() {
		// Cycle duration in milliseconds divided by 1000, e.g. 1500 ms gives 1.5 seconds; the
		// playback rate is not applied.
		return (double) animation.getTimeline().getCycleDuration().toMillis() / 1000d;
	}

	@Override
	protected void startAnimation(ImageView animationIv, Runnable onFinished, boolean recalculateFps, double viewFps,
			double playbackRate) {
		animation.setResetOnFinished(true);
		// just get timeline and set on finished
		Timeline t = animation.getTimeline();
		t.setRate(playbackRate);
		FxAnimations.setOnFinished(t, onFinished);

		if (recalculateFps) {
			double fps = t.getTargetFramerate();
			if (viewFps > 0)
				fps = viewFps;
			new DeterministicPulseTimeline().setup(t, fps);
		}
		t.getTargetFramerate();
		animation.play();
	}

	@Override
	public void stop() {
		animation.stop();
		resetImageViewProperties();
	}
}
