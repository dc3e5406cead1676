/*
 * Fades the node in over one second while it slides left into place from one node width to the
 * right.
 */
package org.op.tools.fx.animate.animatefx.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.scene.Node;
import javafx.util.Duration;

public class FadeInRight extends AnimationFX {

	public FadeInRight(Node node, boolean forwardBackward) {
		super(node, forwardBackward);
	}

	@Override
	protected KeyFrame[] getKeyFrames() {
		return new KeyFrame[] {
			new KeyFrame(Duration.ZERO, new KeyValue(node.opacityProperty(), 0), new KeyValue(node.translateXProperty(), getWidth())),
			new KeyFrame(DURATION, new KeyValue(node.opacityProperty(), 1), new KeyValue(node.translateXProperty(), 0)) };
	}

	@Override
	public int[] getCanvasExtension() {
		// The start lies to the right, so the right side grows by the width rounded up; for
		// example, 31.5 px gives a positive 32.
		return new int[] { 0, 0, (int) Math.ceil(getWidth()), 0 };
	}
}
