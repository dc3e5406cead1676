/*
 * Checks NpProperty change notification, value equality, and PropertyBinding with a bounded
 * integer converter.
 */
package org.op.tools.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.junit.Test;
import org.op.tools.fx.PropertyBinding;
import org.op.tools.fx.misc.IntStringConverter;

public class NpPropertyTest {

	@Test
	public void testListenersHearChangesOnly() {
		final List<Object> heard = new ArrayList<>();
		// The constructor's listener receives the new value. The added one reads property.get(),
		// which already returns the new value when notified.
		NpPropertyListener listener = (property, newValue) -> heard.add(newValue);
		NpPropertyInteger width = new NpPropertyInteger(listener, 0);
		final List<Object> second = new ArrayList<>();
		NpPropertyListener added = (property, newValue) -> second.add(property.get());
		width.addListener(added);

		width.set(640);
		// Setting the same 640 again notifies nobody. After removal, only the constructor's
		// listener hears 320.
		width.set(640);
		width.removeListener(added);
		width.set(320);

		assertEquals(List.of(640, 320), heard);
		assertEquals(List.of(640), second);
		assertEquals(Integer.valueOf(320), width.get());
	}

	@Test
	public void testEqualsComparesTheHeldValue() {
		NpPropertyString camera = new NpPropertyString(null, "unknown");
		// equals accepts either a raw value or another property holding an equal value.
		assertTrue(camera.equals("unknown"));
		assertTrue(camera.equals(new NpPropertyString(null, "unknown")));
		camera.set("GoPro");
		assertFalse(camera.equals("unknown"));
	}

	@Test
	public void boundTextThatIsNoNumberLeavesTheNumberAsItWas() {
		Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
		final List<Throwable> thrown = new ArrayList<>();
		// Collects any uncaught exception on this thread during binding, and restores the previous
		// handler in finally.
		Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		try {
			StringProperty widthText = new SimpleStringProperty();
			NpPropertyInteger width = new NpPropertyInteger(null, 640);
			PropertyBinding.bindBidirectional(widthText, width, new IntStringConverter(1, 10000));
			// Empty or non-numeric text leaves the integer at 640 without an exception reaching
			// the handler. Valid text within 1 to 10000 updates it.
			widthText.set("");
			widthText.set("abc");
			assertEquals(Integer.valueOf(640), width.get());
			widthText.set("320");
			assertEquals(Integer.valueOf(320), width.get());
			assertTrue(thrown.toString(), thrown.isEmpty());
		} finally {
			Thread.currentThread().setUncaughtExceptionHandler(handler);
		}
	}
}
