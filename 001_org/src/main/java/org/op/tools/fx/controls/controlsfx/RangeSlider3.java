package org.op.tools.fx.controls.controlsfx;

import impl.org.controlsfx.skin.RangeSliderSkin;

import javafx.beans.property.DoubleProperty;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.control.Slider;
import javafx.scene.control.skin.SliderSkin;

import org.StylelessControl;

/**
 * Slider with a low, a mid and a high thumb: controlsfx's RangeSlider for low and high, with the
 * thumb of a plain slider laid over it for the mid value, which dragging keeps between the other two.
 */
public class RangeSlider3 extends StylelessControl {

	private final org.controlsfx.control.RangeSlider range;
	private final Slider mid;

	public RangeSlider3(double min, double max, double lowValue, double highValue, double midValue) {
		range = new org.controlsfx.control.RangeSlider(min, max, lowValue, highValue);
		// As in RangeSlider, the skin is set at once so that the thumbs can be looked up here.
		range.setSkin(new RangeSliderSkin(range));
		// The returned thumbs are not kept; the call only moves the skin's handlers.
		RangeSlider.keepMouseHandlers(range.lookup(".low-thumb"));
		RangeSlider.keepMouseHandlers(range.lookup(".high-thumb"));

		mid = new Slider(min, max, midValue);
		// The skin is needed now so that lookup finds the track to hide.
		mid.setSkin(new SliderSkin(mid));
		// Bound to the range, so both sliders map a value to the same position and setMin or
		// setMax reach the mid thumb too.
		mid.minProperty().bind(range.minProperty());
		mid.maxProperty().bind(range.maxProperty());
		// Only the mid thumb takes the mouse; the rest of the upper slider lets it through.
		mid.lookup(".track").setVisible(false);
		// Clicks on the empty parts of the upper slider fall through to the range slider below.
		mid.setPickOnBounds(false);

		// Any of the three thumbs moving rechecks the mid value.
		mid.valueProperty().addListener((observable, oldValue, newValue) -> keepMidInRange());
		range.lowValueProperty().addListener((observable, oldValue, newValue) -> keepMidInRange());
		range.highValueProperty().addListener((observable, oldValue, newValue) -> keepMidInRange());
	}

	/**
	 * Only while a thumb is dragged: values set by code arrive one after the other and may pass
	 * through crossed states.
	 */
	private void keepMidInRange() {
		if (!mid.isValueChanging() && !range.isLowValueChanging() && !range.isHighValueChanging())
			return;
		// The mid thumb stops at the bound it crossed: with low 20 and high 80, dragging it to 10
		// gives 20.
		if (mid.getValue() < range.getLowValue())
			mid.setValue(range.getLowValue());
		else if (mid.getValue() > range.getHighValue())
			mid.setValue(range.getHighValue());
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new SkinBase<RangeSlider3>(this) {
			{
				// mid is added last, so it draws on top and gets the mouse first.
				getChildren().addAll(range, mid);
			}
		};
	}

	public double getLowValue() {
		return range.getLowValue();
	}

	public void setLowValue(double value) {
		range.setLowValue(value);
	}

	public DoubleProperty lowValueProperty() {
		return range.lowValueProperty();
	}

	public double getMidValue() {
		return mid.getValue();
	}

	public void setMidValue(double value) {
		mid.setValue(value);
	}

	public DoubleProperty midValueProperty() {
		return mid.valueProperty();
	}

	public double getHighValue() {
		return range.getHighValue();
	}

	public void setHighValue(double value) {
		range.setHighValue(value);
	}

	public DoubleProperty highValueProperty() {
		return range.highValueProperty();
	}

	public DoubleProperty minProperty() {
		return range.minProperty();
	}

	public void setMin(double value) {
		range.setMin(value);
	}

	public DoubleProperty maxProperty() {
		return range.maxProperty();
	}

	public void setMax(double value) {
		range.setMax(value);
	}

	public void setBlockIncrement(double value) {
		range.setBlockIncrement(value);
		// Set on both sliders, so all three thumbs step and snap alike.
		mid.setBlockIncrement(value);
	}

	public void setMajorTickUnit(double value) {
		range.setMajorTickUnit(value);
		mid.setMajorTickUnit(value);
	}

	public void setMinorTickCount(int value) {
		range.setMinorTickCount(value);
		mid.setMinorTickCount(value);
	}

	public void setSnapToTicks(boolean value) {
		range.setSnapToTicks(value);
		mid.setSnapToTicks(value);
	}

	public void setShowTickMarks(boolean value) {
		// Only the range slider draws tick marks; the mid slider shows just its thumb.
		range.setShowTickMarks(value);
	}
}
