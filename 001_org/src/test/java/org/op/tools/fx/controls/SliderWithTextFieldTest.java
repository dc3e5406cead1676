package org.op.tools.fx.controls;

import static org.junit.Assert.assertEquals;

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
			// A comma is accepted as the decimal separator: "0,25" gives 0.25.
			slider.fxTextField.setText("0,25");
			assertEquals(0.25, slider.dblVal(), 1e-9);
			// 2 lies outside 0..1, so the value stays at 0.25. Unparsable text leaves it as well.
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
			// The shown text is the value minus the offset: 50 shows as 40. Typing 20 sets 20 + 10
			// = 30.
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
			// With step 1 in integer mode, the text is "50", not "50.0".
			SliderWithTextField slider = SliderWithTextField.create(1, 1, 0, 100, 50, 0, true, false, true, 0);
			assertEquals("50", slider.fxTextField.getText());
			return null;
		});
	}
}
