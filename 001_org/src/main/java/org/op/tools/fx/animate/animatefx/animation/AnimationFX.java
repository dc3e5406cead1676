package org.op.tools.fx.animate.animatefx.animation;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * A preset animation of one node, played by its own timeline. Presets are found by class name and
 * built with the constructor (Node, boolean).
 */
public abstract class AnimationFX {

	/**
	 * Simple class names in this package; each must name a subclass with a (Node, boolean)
	 * constructor.
	 */
	private static final String[] ICON_ANIMATOR = { "FadeIn", "FadeOut", "FadeInLeft", "FadeInRight", "FadeInUp", "FadeInDown",
			"ZoomIn", "ZoomOut", "Pulse", "Shake", "Bounce", "Flash" };

	protected static final Duration DURATION = Duration.seconds(1);

	protected final Node node;
	private final Timeline timeline;
	private boolean resetOnFinished = false;

	/** Class names of the presets offered by the icon animator. */
	public static List<String> getForIconAnimator() {
		List<String> ids = new ArrayList<>();
		for (String name : ICON_ANIMATOR)
			ids.add(AnimationFX.class.getPackage().getName() + "." + name);
		return ids;
	}

	/** The simple class name in words, e.g. "Fade In Left". */
	public static String getDisplayName(String animId) {
		String name = animId.substring(animId.lastIndexOf('.') + 1);
		// A space goes between a lower-case letter and the capital after it, so "FadeInLeft"
		// becomes "Fade In Left".
		return name.replaceAll("(?<=[a-z])(?=[A-Z])", " ");
	}

	/**
	 * @param forwardBackward
	 *            plays the animation forward and then backward
	 */
	public AnimationFX(Node node, boolean forwardBackward) {
		this.node = node;
		// getKeyFrames runs inside this constructor, before subclass fields are set, so frames may
		// use only node and static constants.
		timeline = new Timeline(getKeyFrames());
		if (forwardBackward) {
			timeline.setAutoReverse(true);
			// Two cycles with auto-reverse play once forward and once back, so the animation lasts
			// two seconds instead of one.
			timeline.setCycleCount(2);
		}
		// A status listener, because users replace the timeline's finished handler.
		timeline.statusProperty().addListener((observable, oldStatus, newStatus) -> {
			if (resetOnFinished && newStatus == Animation.Status.STOPPED)
				reset();
		});
	}

	protected abstract KeyFrame[] getKeyFrames();

	/** Left, top, right, bottom in pixels; left and top are zero or negative. */
	public int[] getCanvasExtension() {
		return new int[] { 0, 0, 0, 0 };
	}

	public Timeline getTimeline() {
		return timeline;
	}

	public void setResetOnFinished(boolean resetOnFinished) {
		this.resetOnFinished = resetOnFinished;
	}

	public void play() {
		timeline.play();
	}

	public void stop() {
		timeline.stop();
	}

	protected double getWidth() {
		return node.getLayoutBounds().getWidth();
	}

	protected double getHeight() {
		return node.getLayoutBounds().getHeight();
	}

	/**
	 * Restores full opacity and the neutral position, scale and rotation after the timeline stops.
	 */
	private void reset() {
		node.setOpacity(1);
		node.setTranslateX(0);
		node.setTranslateY(0);
		node.setScaleX(1);
		node.setScaleY(1);
		node.setRotate(0);
	}
}
