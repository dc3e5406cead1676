/*
 * Three-thumb slider with one text field per thumb. initialize builds the RangeSlider3 in code and
 * binds each field to one thumb value. create then sets the range, thumbs and ticks on the loaded
 * controller. Each field's converter clamps typed numbers between the neighbouring thumbs or the
 * slider ends, so typed input keeps low, mid and high in order. The decimals field is read at
 * every formatting, so all three fields share one precision.
 */
package org.op.tools.fx.controls;

import javafx.beans.property.DoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.StringConverter;

import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.controlsfx.RangeSlider3;
import org.op.tools.misc.StringTools;
import org.op.tools.numbers.MathTools;

public class TripleSliderWithTextField extends HBox
{
	public static final String FXML = "/org/op/tools/fx/controls/TripleSliderWithTextField.fxml";

	@FXML
	public HBox			fxRoot;
	@FXML
	public HBox			fxHbSlider;
	public RangeSlider3	fxSlider;
	@FXML
	public TextField	fxTextField1;
	@FXML
	public TextField	fxTextField2;
	@FXML
	public TextField	fxTextField3;

	private int decimals = 2;

	public static TripleSliderWithTextField create(double blockIncrement, double majorTickUnit, double min, double max, double lowValue, double midValue, double highValue,
			int minorTickCount, boolean snapToTicks, boolean showTickMarks, int decimals)
	{
		// The controller from the FXML load already holds the slider built in initialize.
		TripleSliderWithTextField ret = (TripleSliderWithTextField) FxTools.load(FXML).controller;

		ret.fxSlider.setBlockIncrement(blockIncrement);
		ret.fxSlider.setMajorTickUnit(majorTickUnit);
		ret.fxSlider.setMin(min);
		ret.fxSlider.setMax(max);

		ret.fxSlider.setLowValue(lowValue);
		ret.fxSlider.setMidValue(midValue);
		ret.fxSlider.setHighValue(highValue);

		ret.fxSlider.setMinorTickCount(minorTickCount);
		ret.fxSlider.setSnapToTicks(snapToTicks);
		ret.fxSlider.setShowTickMarks(showTickMarks);

		// The fields reformat with the new decimals only when their bound value next changes.
		ret.decimals = decimals;
		return ret;
	}

	// Binds the text field to a slider thumb, clamping typed values between the neighbouring bounds
	private void bindTextField(TextField textField, DoubleProperty valueProperty, DoubleProperty lowerBound, DoubleProperty upperBound)
	{
		textField.textProperty().bindBidirectional(valueProperty, new StringConverter<Number>()
		{
			private Number parseValue(String string)
			{
				try
				{
					// The bounds are read at each parse, so they follow the thumbs' current
					// positions. For example, with mid at 5, typing "7" into the low field gives
					// 5.
					return MathTools.clamp(StringTools.parseDoubleAnySep(string), lowerBound.get(), upperBound.get());
				} catch (Exception e)
				{
					// On unparsable text the field is reset to the current value, and the current
					// value is returned so the bound property keeps it.
					textField.setText(StringTools.toString(new Double(valueProperty.getValue().doubleValue()).doubleValue(), decimals));
					return valueProperty.getValue();
				}
			}

			@Override
			public Number fromString(String string)
			{
				return parseValue(string);
			}

			@Override
			public String toString(Number object)
			{
				// Used for every slider-to-text update, including the text shown right after
				// binding.
				return StringTools.toString(new Double(object.doubleValue()).doubleValue(), decimals);
			}
		});
	}

	@FXML
	public void initialize()
	{
		// The constructor values are replaced when create sets the range and the three thumbs.
		fxSlider = new RangeSlider3(0,1,0,1,0.5);
		fxHbSlider.getChildren().add(fxSlider);
		// Lets the slider take the spare width in its row.
		HBox.setHgrow(fxSlider,Priority.ALWAYS);
		
		// Each thumb is bounded by its neighbours: low by min and mid, mid by low and high, high
		// by mid and max.
		bindTextField(fxTextField1, fxSlider.lowValueProperty(), fxSlider.minProperty(), fxSlider.midValueProperty());
		bindTextField(fxTextField2, fxSlider.midValueProperty(), fxSlider.lowValueProperty(), fxSlider.highValueProperty());
		bindTextField(fxTextField3, fxSlider.highValueProperty(), fxSlider.midValueProperty(), fxSlider.maxProperty());

		// Swaps the default text-field style class for "slidertext" on all three fields.
		fxTextField1.getStyleClass().remove("text-field");
		fxTextField1.getStyleClass().add("slidertext");
		fxTextField2.getStyleClass().remove("text-field");
		fxTextField2.getStyleClass().add("slidertext");
		fxTextField3.getStyleClass().remove("text-field");
		fxTextField3.getStyleClass().add("slidertext");
	}
}
