/*
 * A frame handler that ignores every image and the finish call.
 */
package org.op.tools.fx.animate;

import javafx.scene.image.Image;

public class FrameHandlerNull implements IFrameHandler {

	public FrameHandlerNull() {
		super();
	}

	@Override
	public void finish() {
	}

	@Override
	public void handle(Image image) {
	}
}
