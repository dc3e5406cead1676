/*
 * Slider and text field from FXML, kept in sync by a bidirectional binding that uses
 * SliderWithTextField$1 as its converter. The text shows the slider value minus textOffset, in
 * integer or decimal form. The converter reads integerMode, textOffset, min and max directly, so
 * create must set them and then call updateText.
 */
package org.op.tools.fx.controls;

import javafx.fxml.FXML;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import org.op.tools.fx.FxTools;
import org.op.tools.misc.StringTools;

public class SliderWithTextField extends HBox
{
	public static final String FXML = "/org/op/tools/fx/controls/SliderWithTextField.fxml";

	@FXML
	public HBox			fxRoot;
	@FXML
	public Slider		fxSlider;
	@FXML
	public TextField	fxTextField;

	public static SliderWithTextField create(double blockIncrement, double majorTickUnit, double min, double max, double value,
			int minorTickCount, boolean snapToTicks, boolean showTickMarks, boolean isInteger, int decimals)
	{
		// The configured instance is the controller returned by loading the FXML, so its @FXML
		// fields are already filled.
		SliderWithTextField ret = (SliderWithTextField) FxTools.load(FXML).controller;

		SliderSkinSafeDrag.attach(ret.fxSlider);

		ret.fxSlider.setBlockIncrement(blockIncrement);
		ret.fxSlider.setMajorTickUnit(majorTickUnit);
		ret.fxSlider.setMin(min);
		ret.fxSlider.setMax(max);
		ret.fxSlider.setValue(value);
		ret.fxSlider.setMinorTickCount(minorTickCount);
		ret.fxSlider.setSnapToTicks(snapToTicks);
		ret.fxSlider.setShowTickMarks(showTickMarks);
		ret.integerMode = isInteger;
		ret.decimals = decimals;
		// These copies, not the slider's own min and max, limit typed input; changing the slider's
		// range later does not update them.
		ret.min = min;
		ret.max = max;
		// The binding last formatted the text with the default mode and decimals, so the text is
		// rewritten with the new settings.
		ret.updateText();
		return ret;
	}

	/**
	 * Value restored by the double-click handler; stays 0 until setDoubleClickDefaultValue is
	 * called.
	 */
	double defaultValue = 0;
	private boolean handlerAttached = false;

	boolean integerMode = false;
	// Subtracted from the slider value for display, added back when parsing the text
	double textOffset = 0;
	private int decimals = 2;
	double min = 0;
	double max = 1;

	@FXML
	public void initialize()
	{
		final SliderWithTextField slider = this;

		fxTextField.textProperty().bindBidirectional(slider.fxSlider.valueProperty(), new SliderWithTextField$1(slider));

		fxTextField.focusedProperty().addListener(new SliderWithTextField$2(this));

		fxSlider.setFocusTraversable(false);
		fxTextField.setFocusTraversable(false);

		// Swaps the default text-field style class for "slidertext".
		fxTextField.getStyleClass().remove("text-field");
		fxTextField.getStyleClass().add("slidertext");
	}

	public double dblVal()
	{
		return fxSlider.getValue();
	}

	public int intVal()
	{
		// The cast truncates toward zero, so 4.7 gives 4 and -4.7 gives -4.
		return (int) fxSlider.getValue();
	}

	public void set(double value)
	{
		fxSlider.setValue(value);
	}

	public void setDoubleClickDefaultValue(double defaultValue)
	{
		this.defaultValue = defaultValue;

		// The handler is installed once; later calls only change defaultValue.
		if (handlerAttached)
			return;
		handlerAttached = true;
		// setOnMousePressed replaces any earlier onMousePressed handler on the slider.
		fxSlider.setOnMousePressed(new SliderWithTextField$3(this));
	}

	public void setTextOffsetValue(double textOffset)
	{
		try
		{
			this.textOffset = textOffset;
			updateText();
		} catch (Exception e)
		{
		}
	}

	final String formatValue(Number object)
	{
		// For example, slider value 15 with textOffset 10 yields 5; in integer mode 4.7 is shown
		// as "4".
		Number value = new Double(object.doubleValue() - textOffset);
		if (integerMode == false)
			return StringTools.toString(value.doubleValue(), decimals);
		else
			return "" + value.intValue();
	}

	final void updateText()
	{
		fxTextField.setText(formatValue(fxSlider.getValue()));
	}
}
