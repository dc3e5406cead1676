/*
 * Drives SliderWithTextField and SliderSkinSafeDrag on the FX thread through FxTestApp.onFx. Each
 * callable returns null only to satisfy the call's return type.
 */
package org.op.tools.fx.controls;

import static org.junit.Assert.assertEquals;

import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Slider;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.fx.FxTestApp;

/**
 * Text typed into a SliderWithTextField moves the slider when it parses within the range.
 */
public class SliderWithTextFieldTest {

	@BeforeClass
	public static void startFx() throws Exception {
		FxTestApp.start();
	}

	@Test
	public void textInRangeSetsValueAndOtherTextKeepsIt() throws Exception {
		FxTestApp.onFx(() -> {
			SliderWithTextField slider = SliderWithTextField.create(0.1, 0.1, 0, 1, 0.5, 0, false, false, false, 2);
			// A comma decimal separator is accepted, so "0,25" parses as 0.25. "2" lies outside 0
			// to 1 and "abc" does not parse, so both leave the value as it was.
			slider.fxTextField.setText("0,25");
			assertEquals(0.25, slider.dblVal(), 1e-9);
			slider.fxTextField.setText("2");
			assertEquals(0.25, slider.dblVal(), 1e-9);
			slider.fxTextField.setText("abc");
			assertEquals(0.25, slider.dblVal(), 1e-9);
			return null;
		});
	}

	@Test
	public void integerModeAddsTextOffset() throws Exception {
		FxTestApp.onFx(() -> {
			SliderWithTextField slider = SliderWithTextField.create(1, 10, 0, 100, 50, 0, true, false, true, 0);
			// With offset 10, the value 50 is shown as 40 (value − offset), and typed text 20
			// becomes the value 30 (text + offset).
			slider.setTextOffsetValue(10);
			assertEquals("40", slider.fxTextField.getText());
			slider.fxTextField.setText("20");
			assertEquals(30, slider.intVal());
			return null;
		});
	}

	@Test
	public void integerSliderShowsWholeNumberFromTheStart() throws Exception {
		FxTestApp.onFx(() -> {
			SliderWithTextField slider = SliderWithTextField.create(1, 1, 0, 100, 50, 0, true, false, true, 0);
			// Integer mode must show "50" at once, not a decimal form.
			assertEquals("50", slider.fxTextField.getText());
			return null;
		});
	}

	/**
	 * Builds a synthesized primary-button event whose scene and screen coordinates are both the
	 * given point.
	 */
	private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, Point2D at) {
		return new MouseEvent(type, at.getX(), at.getY(), at.getX(), at.getY(), MouseButton.PRIMARY, 1, false, false, false, false, true,
				false, false, true, false, false, null);
	}

	@Test
	public void verticalThumbFollowsTheDragAlongTheHeight() throws Exception {
		FxTestApp.onFx(() -> {
			Slider slider = new Slider(0, 100, 0);
			slider.setOrientation(Orientation.VERTICAL);
			SliderSkinSafeDrag.attach(slider);
			// A Scene, CSS and layout are needed before the skin exists and the thumb has a size
			// and position.
			new Scene(new Group(slider));
			slider.resize(30, 220);
			slider.applyCss();
			slider.layout();
			SliderSkinSafeDrag skin = (SliderSkinSafeDrag) slider.getSkin();
			Point2D start = skin.thumb.localToScene(skin.thumb.getWidth() / 2, skin.thumb.getHeight() / 2);
			// Travel is the track length the thumb centre can move. Dragging up a quarter of it
			// should give about 25, since a vertical slider's minimum sits at the bottom.
			double travel = slider.getHeight() - skin.thumb.getHeight();
			skin.thumb.fireEvent(mouse(MouseEvent.MOUSE_PRESSED, start));
			skin.thumb.fireEvent(mouse(MouseEvent.MOUSE_DRAGGED, start.subtract(0, travel / 4)));
			assertEquals(25, slider.getValue(), 2);
			return null;
		});
	}
}
