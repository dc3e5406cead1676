package org.op.tools.fx.controls.controlsfx;

import impl.org.controlsfx.skin.RangeSliderSkin;

import javafx.beans.property.DoubleProperty;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;

import org.StylelessControl;

/**
 * Slider with a low and a high thumb. The work is done by controlsfx's RangeSlider, held inside;
 * its thumbs exist from construction, so callers may add their own mouse handlers at once.
 */
public class RangeSlider extends StylelessControl {

	private final org.controlsfx.control.RangeSlider slider;
	private final Node lowThumb;
	private final Node highThumb;

	public RangeSlider(double min, double max, double lowValue, double highValue) {
		slider = new org.controlsfx.control.RangeSlider(min, max, lowValue, highValue);
		// The skin is set here so that the thumbs exist and lookup finds them before the control
		// is ever shown.
		slider.setSkin(new RangeSliderSkin(slider));
		lowThumb = keepMouseHandlers(slider.lookup(".low-thumb"));
		highThumb = keepMouseHandlers(slider.lookup(".high-thumb"));
	}

	/**
	 * The skin drives a thumb through its on-mouse handlers; added as plain handlers they stay
	 * when callers set their own, and run before those.
	 */
	static Node keepMouseHandlers(Node thumb) {
		EventHandler<? super MouseEvent> pressed = thumb.getOnMousePressed();
		EventHandler<? super MouseEvent> dragged = thumb.getOnMouseDragged();
		EventHandler<? super MouseEvent> released = thumb.getOnMouseReleased();
		// Cleared, or the skin's handler would run twice: once as the property and once as the
		// added handler.
		thumb.setOnMousePressed(null);
		thumb.setOnMouseDragged(null);
		thumb.setOnMouseReleased(null);
		// Added handlers run before a handler set later through setOnMouse..., so the thumb moves
		// before callers see the event.
		thumb.addEventHandler(MouseEvent.MOUSE_PRESSED, pressed);
		thumb.addEventHandler(MouseEvent.MOUSE_DRAGGED, dragged);
		thumb.addEventHandler(MouseEvent.MOUSE_RELEASED, released);
		return thumb;
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new SkinBase<RangeSlider>(this) {
			{
				// The inner slider is the only child and does all drawing and input.
				getChildren().add(slider);
			}
		};
	}

	public Node getLowThumb() {
		return lowThumb;
	}

	public Node getHighThumb() {
		return highThumb;
	}

	/**
	 * True while a thumb is being dragged.
	 */
	public boolean isAdjusting() {
		// Either thumb counts.
		return slider.isLowValueChanging() || slider.isHighValueChanging();
	}

	public double getLowValue() {
		return slider.getLowValue();
	}

	public void setLowValue(double value) {
		slider.setLowValue(value);
	}

	public DoubleProperty lowValueProperty() {
		return slider.lowValueProperty();
	}

	public double getHighValue() {
		return slider.getHighValue();
	}

	public void setHighValue(double value) {
		slider.setHighValue(value);
	}

	public DoubleProperty highValueProperty() {
		return slider.highValueProperty();
	}

	public double getMax() {
		return slider.getMax();
	}

	public DoubleProperty maxProperty() {
		return slider.maxProperty();
	}
}
