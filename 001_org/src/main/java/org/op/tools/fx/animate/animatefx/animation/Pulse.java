/*
 * Swells the node to 110 % of its size and back over one second, reaching the peak halfway, at 0.5
 * s.
 */
package org.op.tools.fx.animate.animatefx.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.scene.Node;
import javafx.util.Duration;

public class Pulse extends AnimationFX {

	public Pulse(Node node, boolean forwardBackward) {
		super(node, forwardBackward);
	}

	@Override
	protected KeyFrame[] getKeyFrames() {
		return new KeyFrame[] {
			new KeyFrame(Duration.ZERO, new KeyValue(node.scaleXProperty(), 1), new KeyValue(node.scaleYProperty(), 1)),
			new KeyFrame(DURATION.divide(2), new KeyValue(node.scaleXProperty(), 1.1), new KeyValue(node.scaleYProperty(), 1.1)),
			new KeyFrame(DURATION, new KeyValue(node.scaleXProperty(), 1), new KeyValue(node.scaleYProperty(), 1)) };
	}

	/** Scaling to 110 % grows each side by 5 % of the size. */
	@Override
	public int[] getCanvasExtension() {
		// Each axis is rounded up separately: a 33 x 20 px node gives 1.65 rounded to 2 and 1, so
		// the result is {-2, -1, 2, 1}.
		int x = (int) Math.ceil(getWidth() * 0.05);
		int y = (int) Math.ceil(getHeight() * 0.05);
		return new int[] { -x, -y, x, y };
	}
}
