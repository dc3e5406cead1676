/*
 * Grows the node from 30 % of its size to full size over one second while fading it in; the scale
 * never goes above 1, so the default zero canvas extension is enough.
 */
package org.op.tools.fx.animate.animatefx.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.scene.Node;
import javafx.util.Duration;

public class ZoomIn extends AnimationFX {

	public ZoomIn(Node node, boolean forwardBackward) {
		super(node, forwardBackward);
	}

	@Override
	protected KeyFrame[] getKeyFrames() {
		return new KeyFrame[] {
			new KeyFrame(Duration.ZERO, new KeyValue(node.opacityProperty(), 0), new KeyValue(node.scaleXProperty(), 0.3), new KeyValue(node.scaleYProperty(), 0.3)),
			new KeyFrame(DURATION, new KeyValue(node.opacityProperty(), 1), new KeyValue(node.scaleXProperty(), 1), new KeyValue(node.scaleYProperty(), 1)) };
	}
}
