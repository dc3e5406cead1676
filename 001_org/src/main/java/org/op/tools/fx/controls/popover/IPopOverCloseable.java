package org.op.tools.fx.controls.popover;

import javafx.scene.control.Button;

import org.controlsfx.control.PopOver;

/**
 * Content of a pop over created by PopOverCreator: its buttons close or cancel it.
 */
public interface IPopOverCloseable
{
	void closePopOver();

	/**
	 * Where the pop over places its arrow; see isNoArrow.
	 */
	PopOver.ArrowLocation getArrowLocation();

	/**
	 * May return null when the content has no cancel button.
	 */
	Button getCancelButton();

	Button getCloseButton();

	boolean isNoArrow();
}
