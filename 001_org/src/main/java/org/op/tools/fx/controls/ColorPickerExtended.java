package org.op.tools.fx.controls;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.skin.ColorPickerSkin;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.op.tools.db.options.AppOptionsStore;

/**
 * Colour picker whose popup adds a row below the palette: an opacity slider, a hex field with
 * the recent custom colours as choices, and a control of the caller's.
 */
public class ColorPickerExtended extends ColorPicker {

    private final ColorPickerExtendedHandler handler;

    /**
     * @param showChoices
     *            shown at the end of the row, may be null
     */
    public ColorPickerExtended(boolean showAlpha, boolean showHex, Control showChoices) {
	handler = new ColorPickerExtendedHandler(this, showAlpha, showHex, showChoices);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
	// Built once and cached: a node can have only one parent, so wrapping the row in a second box
	// would take it out of the first.
	return new ColorPickerSkin(this) {
	    private Node popupContent = null;

	    @Override
	    protected Node getPopupContent() {
		if (popupContent == null) {
		    popupContent = new VBox(5, super.getPopupContent(), handler.row);
		}
		return popupContent;
	    }
	};
    }

    /**
     * Builds the row and keeps it in step with the picker's value.
     */
    static class ColorPickerExtendedHandler {

	private final ColorPicker picker;
	final HBox row = new HBox(5);

	ColorPickerExtendedHandler(ColorPicker picker, boolean showAlpha, boolean showHex, Control showChoices) {
	    this.picker = picker;
	    if (showAlpha) {
		final Slider alpha = new Slider(0, 1, 1);
		alpha.valueProperty().addListener((observable, oldValue, newValue) -> {
		    Color c = picker.getValue();
		    // The check breaks the loop with the picker's listener below, which moves the slider
		    // to the new colour's opacity and fires this listener again.
		    if (c != null && c.getOpacity() != newValue.doubleValue()) {
			// Red, green and blue stay; only the opacity comes from the slider.
			picker.setValue(new Color(c.getRed(), c.getGreen(), c.getBlue(), newValue.doubleValue()));
		    }
		});
		picker.valueProperty().addListener((observable, oldValue, newValue) -> {
		    if (newValue != null) {
			alpha.setValue(newValue.getOpacity());
		    }
		});
		row.getChildren().add(alpha);
	    }
	    if (showHex) {
		final TextField field = new TextField();
		field.setPrefColumnCount(8);
		field.setOnAction(event -> applyText(field));
		picker.valueProperty().addListener((observable, oldValue, newValue) -> {
		    if (newValue != null) {
			field.setText(toHex(newValue));
		    }
		});
		row.getChildren().add(field);
		// Each stored colour becomes a button painted in it, after the hex field.
		for (String hex : AppOptionsStore.getInstance().getOptionAsList(AppOptionsStore.OPT_CUSTOM_COLOR_HIST)) {
		    Button choice = new Button(" ");
		    choice.setStyle("-fx-background-color: " + hex + ";");
		    choice.setOnAction(new ColorPickerExtended$ColorPickerExtendedHandler$2(this, field, hex.replace("#", "")));
		    row.getChildren().add(choice);
		}
	    }
	    if (showChoices != null) {
		row.getChildren().add(showChoices);
	    }
	}

	static void applyTextOf(ColorPickerExtendedHandler handler, TextField field) {
	    handler.applyText(field);
	}

	/**
	 * Hex text as RRGGBB or RRGGBBAA, with or without "#"; other text keeps the colour.
	 */
	private void applyText(TextField field) {
	    try {
		// Any "#" is removed and one is put in front, so "#ff0000", "ff0000" and " FF0000 " parse
		// alike.
		picker.setValue(Color.web("#" + field.getText().trim().replace("#", "")));
	    } catch (IllegalArgumentException e) {
		// Text that is not a colour is replaced by the current colour's hex.
		field.setText(toHex(picker.getValue()));
	    }
	}

	private static String toHex(Color c) {
	    // Eight upper-case digits, no "#": opaque red gives "FF0000FF", an opacity of 0.5 rounds
	    // to 128, "80".
	    return String.format("%02X%02X%02X%02X", Math.round(c.getRed() * 255), Math.round(c.getGreen() * 255),
		    Math.round(c.getBlue() * 255), Math.round(c.getOpacity() * 255));
	}
    }
}
