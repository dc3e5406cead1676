package org.op.tools.fx.controls.popover;

import javafx.scene.Scene;

import org.op.tools.observers.Delegs;

/**
 * Reports mouse positions within its scene, so a pop over can follow the mouse.
 */
public interface IMouseMove
{
	/**
	 * The observer gets each position as two doubles.
	 */
	void addObserver(Delegs.DoubleDoubleObserver observer);

	Scene getScene();
}
