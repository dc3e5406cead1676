/*
 * Parses text to a double, accepting either decimal separator through parseDoubleAnySep and
 * falling back to NumberStringConverter's parsing. Values are clamped only when both bounds are
 * set, and output is formatted with two decimals.
 */
package org.op.tools.fx.misc;

import javafx.util.converter.NumberStringConverter;

import org.op.tools.misc.StringTools;
import org.op.tools.numbers.MathTools;

public class DoubleStringConverter extends NumberStringConverter
{
	private Double minValue = null;
	private Double maxValue = null;

	public DoubleStringConverter()
	{
	}

	public DoubleStringConverter(Double minValue, Double maxValue)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public Number fromString(String value)
	{
		double number;
		try
		{
			number = StringTools.parseDoubleAnySep(value);
		}
		catch (Exception e)
		{
			number = super.fromString(value).doubleValue();
		}
		// A single bound without the other is ignored, and the value is returned unclamped.
		if ((minValue != null) && (maxValue != null))
			return MathTools.clamp(number, minValue, maxValue);
		return number;
	}

	@Override
	public String toString(Number value)
	{
		return StringTools.toString(value.doubleValue(), 2);
	}
}
