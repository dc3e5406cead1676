package org.op.tools.fx.controls;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TextField;

/**
 * Puts the stored text into the field and hands the field back to the owning handler.
 */
final class ColorPickerExtended$ColorPickerExtendedHandler$2 implements EventHandler<ActionEvent> {
	private TextField field;

	private String text;

	private ColorPickerExtended.ColorPickerExtendedHandler owner;

	/**
	 * Captures the owning handler, the target field and the text to apply when the action fires.
	 */
	ColorPickerExtended$ColorPickerExtendedHandler$2(final ColorPickerExtended.ColorPickerExtendedHandler owner, final TextField field, final String text) {
		this.owner = owner;
		this.field = field;
		this.text = text;
	}

	@Override
	public final void handle(final ActionEvent event) {
		// The text is set before the owner is notified, so the handler sees the new value when it
		// reads the field.
		field.setText(text);
		ColorPickerExtended.ColorPickerExtendedHandler.applyTextOf(owner,
			field);
	}
}
