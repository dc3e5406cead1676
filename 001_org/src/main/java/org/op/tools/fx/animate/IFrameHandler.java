package org.op.tools.fx.animate;

import javafx.scene.image.Image;

/**
 * Receives each snapshot of a running animation, then the end of the sequence.
 */
public interface IFrameHandler {

	/**
	 * Called once for each captured frame, in order.
	 */
	void handle(Image image);

	/**
	 * Called once, after the last frame.
	 */
	void finish();
}
