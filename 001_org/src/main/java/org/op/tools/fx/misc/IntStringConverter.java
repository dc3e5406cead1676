/*
 * Parses text as an integer through NumberStringConverter, truncating any fraction with intValue.
 * The result is clamped only when both bounds are set, and formatting prints the integer value.
 */
package org.op.tools.fx.misc;

import javafx.util.converter.NumberStringConverter;

import org.op.tools.misc.StringTools;
import org.op.tools.numbers.MathTools;

public class IntStringConverter extends NumberStringConverter
{
	private Integer minValue = null;
	private Integer maxValue = null;

	public IntStringConverter()
	{
	}

	public IntStringConverter(Integer minValue, Integer maxValue)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public Number fromString(String value)
	{
		int number;
		number = super.fromString(value).intValue();
		if ((minValue != null) && (maxValue != null))
			return Math.round(MathTools.clamp(number, minValue, maxValue));
		return number;
	}

	@Override
	public String toString(Number value)
	{
		return StringTools.toString(value.intValue());
	}
}
