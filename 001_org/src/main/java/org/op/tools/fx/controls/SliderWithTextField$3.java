/*
 * Resets the slider to the owner's defaultValue on a primary-button press whose click count is 2.
 * Single presses and other buttons are ignored.
 */
package org.op.tools.fx.controls;

import javafx.event.EventHandler;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

final class SliderWithTextField$3
	implements EventHandler<MouseEvent>
{

	private SliderWithTextField		thiz;

	SliderWithTextField$3(SliderWithTextField thiz)
	{
		this.thiz = thiz;
	}

	@Override
	public final void handle(MouseEvent event)
	{
		// The default is read at each press, so later calls to setDoubleClickDefaultValue take
		// effect.
		if (event.getButton().equals(MouseButton.PRIMARY))
			if (event.getClickCount() == 2)
				thiz.fxSlider.setValue(thiz.defaultValue);
	}
}
