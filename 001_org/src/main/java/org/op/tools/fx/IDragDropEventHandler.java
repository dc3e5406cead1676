package org.op.tools.fx;

import javafx.scene.input.DragEvent;

/**
 * Takes over the drops the main scene receives while it is set as override.
 */
public interface IDragDropEventHandler
{
	/**
	 * Called for each drop on the main scene while this handler is set as override.
	 */
	void handleDragDropped(DragEvent event);
}
