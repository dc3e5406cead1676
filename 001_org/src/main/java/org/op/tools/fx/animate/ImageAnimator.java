package org.op.tools.fx.animate;

import javafx.animation.AnimationTimer;
import javafx.animation.KeyFrame;
import javafx.geometry.Rectangle2D;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.op.tools.fx.animate.animatefx.animation.AnimationFX;

/**
 * <pre>
 * get animator for keyframes or animatefx animation, provides canvasextension and adjusts framerate for exact frame times (useful for gif capture)
 * abstracts from the animation type. execute using AnimationTimer
 * provide one of the types.
 * 
 * var animator = ImageAnimator.getAnimator(keyFramesOrAnimatefx, true); // create
 * double duration = animator.getDurationSec(); // get total duration
 * animator.stop(); // stop it
 * </pre>
 */
public abstract class ImageAnimator {

	/**
	 * Kept so that stop can reset the view's properties; set on every animate call.
	 */
	protected ImageView animationIv = null;
	/**
	 * Built on the first frame only, so size, fill and viewport are fixed for the whole run and
	 * reused by later animate calls on this instance.
	 */
	private SnapshotParameters snapshotParams = null;

	protected final boolean extendCanvas;

	/**
	 * ImageAnimator Factory
	 * 
	 * @param o
	 *            AnimationFX or KeyFrame Array
	 * @return the animator, or null for any other type
	 */
	public static ImageAnimator getAnimator(Object o, boolean extendCanvas) {
		// Returns null for other types, so callers must check it.
		if (o instanceof AnimationFX)
			return new ImageAnimatorPreset((AnimationFX) o, extendCanvas);
		else if (o instanceof KeyFrame[])
			return new ImageAnimatorKeyFrames((KeyFrame[]) o, extendCanvas);
		else
			return null;
	}

	/**
	 * @param extendCanvas
	 *            if set to false, the canvas keeps its original size, otherwise the animation may extend it
	 */
	protected ImageAnimator(boolean extendCanvas) {
		this.extendCanvas = extendCanvas;
	}

	/**
	 * animate the ImageView without a preset view fps and without forcing an even size
	 */
	public void animate(ImageView animationIv, IFrameHandler frameHandler, Runnable runOnFinished, boolean adjustFps,
			Color bgColor, double playbackRate) {
		// A viewFps of -1 is not positive, so the timeline's own target frame rate is used.
		animate(animationIv, frameHandler, runOnFinished, adjustFps, bgColor, -1, false, playbackRate);
	}

	/**
	 * animate the ImageView with provided configuration
	 * 
	 * @param animationIv
	 *            ImageView, can be transformed with new properties or styles for animation
	 * @param frameHandler
	 *            get snapshot of all animated nodes, use for export, preview etc.
	 * @param runOnFinished
	 *            runs on finished animation
	 * @param recalculateFps
	 *            use deterministic pulses with the view fps
	 * @param bgColor
	 *            background / fill color for transparent area of the snapshots
	 * @param viewFps
	 *            frame rate used when recalculating, ignored if not positive
	 * @param evenSize
	 *            make height and width an even number, as some codecs required
	 * @param playbackRate
	 */
	public void animate(ImageView animationIv, IFrameHandler frameHandler, Runnable runOnFinished, boolean recalculateFps,
			Color bgColor, double viewFps, boolean evenSize, double playbackRate) {

		this.animationIv = animationIv;

		// The timer is created before the animation starts so that the finish callback can stop
		// it.
		AnimationTimer t = getTimer(animationIv, frameHandler, bgColor, evenSize);

		Runnable onFinished = getRunOnFinished(t, frameHandler, runOnFinished);

		startAnimation(animationIv, onFinished, recalculateFps, viewFps, playbackRate);

		// Started after the animation so the first snapshot already shows animated state.
		t.start();
	}

	public abstract void stop();

	protected abstract void startAnimation(ImageView animationIv, Runnable onFinished, boolean recalculateFps,
			double viewFps, double playbackRate);

	/** get the required extension of the canvas */
	public abstract int[] getCanvasExtension();

	public abstract double getDurationSec();

	/**
	 * Order: stop capturing frames, tell the handler the sequence is complete, then run the
	 * caller's callback.
	 */
	protected Runnable getRunOnFinished(final AnimationTimer t, final IFrameHandler frameHandler,
			final Runnable runOnFinished) {
		return new Runnable() {
			@Override
			public void run() {
				t.stop();
				if (null != frameHandler)
					frameHandler.finish();
				if (null != runOnFinished)
					runOnFinished.run();
			}
		};
	}

	protected AnimationTimer getTimer(final ImageView animationIv, final IFrameHandler frameHandler, final Color bgColor,
			final boolean evenSize) {
		return new AnimationTimer() {
			@Override
			public void handle(long now) {
				if (null != frameHandler) {
					if (snapshotParams == null) {
						snapshotParams = new SnapshotParameters();
						snapshotParams.setFill(Color.TRANSPARENT);
						if (null != bgColor) {
							snapshotParams.setFill(bgColor);
						}

						// Order is left, top, right, bottom; left and top are negative or zero to
						// grow the canvas outward.
						int[] canvasExtension = getCanvasExtension(); // defines the canvas extension that covers the
																														// view
						final int newWidth = (int) (animationIv.getFitWidth() + canvasExtension[2] - canvasExtension[0]);
						final int newHeight = (int) (animationIv.getFitHeight() + canvasExtension[3] - canvasExtension[1]);
						// define the contentarea as rectangle
						Rectangle2D vp = new Rectangle2D(canvasExtension[0], canvasExtension[1],
								evenSize && (newWidth % 2 != 0) ? newWidth + 1 : newWidth, evenSize && (newHeight % 2 != 0) ? newHeight + 1 : newHeight);
						snapshotParams.setViewport(vp);
					}
					// Taken every pulse while a handler exists; with no handler the timer does
					// nothing.
					final WritableImage snapshotImage = animationIv.snapshot(snapshotParams, null);
					frameHandler.handle(snapshotImage);
				}
			}
		};
	}

	/** to reset if animation is stopped, to get the properties in its original state */
	protected void resetImageViewProperties() {
		// Restores the neutral values that animations on scale, translate, opacity and rotate
		// change.
		animationIv.setScaleX(1);
		animationIv.setScaleY(1);
		animationIv.setScaleZ(1);
		animationIv.translateXProperty().set(0);
		animationIv.translateYProperty().set(0);
		animationIv.translateZProperty().set(0);
		animationIv.opacityProperty().set(1);
		animationIv.rotateProperty().set(0);
	}

}
