/*
 * Refreshes the text field from the slider whenever the field gains or loses focus, so rejected or
 * half-typed text is replaced by the formatted value.
 */
package org.op.tools.fx.controls;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class SliderWithTextField$2
	implements ChangeListener<Boolean>
{
	private SliderWithTextField		thiz;

	SliderWithTextField$2(SliderWithTextField thiz)
	{
		this.thiz = thiz;
	}

	@Override
	public final void changed(ObservableValue<? extends Boolean> observablevalue, Boolean obj, Boolean newval)
	{
		thiz.updateText();
	}
}
