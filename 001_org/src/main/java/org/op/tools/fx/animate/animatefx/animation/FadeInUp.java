/*
 * Fades the node in over one second while it slides up into place from one node height below.
 */
package org.op.tools.fx.animate.animatefx.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.scene.Node;
import javafx.util.Duration;

public class FadeInUp extends AnimationFX {

	public FadeInUp(Node node, boolean forwardBackward) {
		super(node, forwardBackward);
	}

	@Override
	protected KeyFrame[] getKeyFrames() {
		return new KeyFrame[] {
			new KeyFrame(Duration.ZERO, new KeyValue(node.opacityProperty(), 0), new KeyValue(node.translateYProperty(), getHeight())),
			new KeyFrame(DURATION, new KeyValue(node.opacityProperty(), 1), new KeyValue(node.translateYProperty(), 0)) };
	}

	@Override
	public int[] getCanvasExtension() {
		// The start lies below the node, so the bottom grows by the height rounded up; for
		// example, 20.1 px gives 21.
		return new int[] { 0, 0, 0, (int) Math.ceil(getHeight()) };
	}
}
