/*
 * Bounces the node up twice in one second, the second jump half as high as the first, and ends
 * where it started.
 */
package org.op.tools.fx.animate.animatefx.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.scene.Node;
import javafx.util.Duration;

public class Bounce extends AnimationFX {

	public Bounce(Node node, boolean forwardBackward) {
		super(node, forwardBackward);
	}

	@Override
	protected KeyFrame[] getKeyFrames() {
		// With HEIGHT 30 the node rises 30 px by 0.3 s, lands at 0.6 s, rises 15 px by 0.8 s and
		// lands again at 1 s.
		return new KeyFrame[] {
			new KeyFrame(Duration.ZERO, new KeyValue(node.translateYProperty(), 0)),
			new KeyFrame(DURATION.multiply(0.3), new KeyValue(node.translateYProperty(), -HEIGHT)),
			new KeyFrame(DURATION.multiply(0.6), new KeyValue(node.translateYProperty(), 0)),
			new KeyFrame(DURATION.multiply(0.8), new KeyValue(node.translateYProperty(), -HEIGHT / 2)),
			new KeyFrame(DURATION, new KeyValue(node.translateYProperty(), 0)) };
	}

	private static final int HEIGHT = 30;

	@Override
	public int[] getCanvasExtension() {
		// The motion is only upward, so only the top grows, by the full 30 px jump.
		return new int[] { 0, -HEIGHT, 0, 0 };
	}
}
