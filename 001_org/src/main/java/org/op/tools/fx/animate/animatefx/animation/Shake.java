/*
 * Shakes the node sideways by SHIFT pixels, left and right twice within one second, and returns it
 * to the middle.
 */
package org.op.tools.fx.animate.animatefx.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.scene.Node;
import javafx.util.Duration;

public class Shake extends AnimationFX {

	public Shake(Node node, boolean forwardBackward) {
		super(node, forwardBackward);
	}

	@Override
	protected KeyFrame[] getKeyFrames() {
		// With SHIFT 10 the node moves to -10 px at 0.2 s, +10 at 0.4 s, -10 at 0.6 s and +10 at
		// 0.8 s, then back to 0 at 1 s.
		return new KeyFrame[] {
			new KeyFrame(Duration.ZERO, new KeyValue(node.translateXProperty(), 0)),
			new KeyFrame(DURATION.multiply(0.2), new KeyValue(node.translateXProperty(), -SHIFT)),
			new KeyFrame(DURATION.multiply(0.4), new KeyValue(node.translateXProperty(), SHIFT)),
			new KeyFrame(DURATION.multiply(0.6), new KeyValue(node.translateXProperty(), -SHIFT)),
			new KeyFrame(DURATION.multiply(0.8), new KeyValue(node.translateXProperty(), SHIFT)),
			new KeyFrame(DURATION, new KeyValue(node.translateXProperty(), 0)) };
	}

	private static final int SHIFT = 10;

	@Override
	public int[] getCanvasExtension() {
		// The motion is only horizontal, so the left and right sides each grow by 10 px.
		return new int[] { -SHIFT, 0, SHIFT, 0 };
	}
}
