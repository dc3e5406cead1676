/*
 * Fades the node from fully opaque to transparent over one second without moving it, so it needs
 * no canvas extension.
 */
package org.op.tools.fx.animate.animatefx.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.scene.Node;
import javafx.util.Duration;

public class FadeOut extends AnimationFX {

	public FadeOut(Node node, boolean forwardBackward) {
		super(node, forwardBackward);
	}

	@Override
	protected KeyFrame[] getKeyFrames() {
		return new KeyFrame[] {
			new KeyFrame(Duration.ZERO, new KeyValue(node.opacityProperty(), 1)),
			new KeyFrame(DURATION, new KeyValue(node.opacityProperty(), 0)) };
	}
}
