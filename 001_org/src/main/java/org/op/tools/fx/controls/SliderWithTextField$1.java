/*
 * Converts between the slider's number and the text in its field, for the bidirectional binding
 * set up in SliderWithTextField.initialize. toString calls slider.formatValue, which subtracts
 * textOffset. fromString adds textOffset back and accepts the result only inside the slider's min
 * and max fields.
 */
package org.op.tools.fx.controls;

import javafx.util.StringConverter;

final class SliderWithTextField$1 extends StringConverter<Number>
{
	private SliderWithTextField	slider;

	SliderWithTextField$1(SliderWithTextField sliderwithtextfield)
	{
		super();
		slider = sliderwithtextfield;
	}

	// Input outside [min, max] or unparsable input keeps the current slider value
	private Number parseValue(String string)
	{
		try
		{
			// Empty text is answered directly with the current value, so the binding leaves the
			// slider where it is.
			if (string.length() == 0)
				return slider.fxSlider.getValue();

			if (slider.integerMode == false)
			{
				double val;
				// Commas become dots, so "0,5" parses as 0.5. For example, with textOffset 10 and
				// max 12, typing "5" gives 15, which is rejected.
				if ((val = slider.textOffset + Double.parseDouble(string.replace(',', '.'))) >= slider.min && val <= slider.max)
					return val;

				throw new Exception();

			} else
			{
				int val;
				if ((val = (int) slider.textOffset + Integer.parseInt(string)) >= slider.min && val <= slider.max)
					return val;

				throw new Exception();
			}
		} catch (Exception e)
		{
			return slider.fxSlider.getValue();
		}
	}

	@Override
	public final Number fromString(String string)
	{
		return parseValue(string);
	}

	@Override
	public final String toString(Number object)
	{
		Number number = object;
		return slider.formatValue(number);
	}
}
