/*
 * Wraps a ColorPicker loaded from an FXML layout, placed beside a button that opens a popover for
 * entering a colour as a hex code. create loads the layout, attaches its root to an optional
 * parent and returns only the picker. The button handler loads the popover and binds it to the
 * current picker. On OK it stores the typed colour in the recent list; on cancel it restores the
 * colour held when the popover opened. enableTransparentPicker replaces the picker with a
 * ColorPickerExtended and keeps its value; the handlers read fxColorPicker at run time, so they
 * use the replacement.
 */
package org.op.tools.fx.controls;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Control;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.popover.PopOverCreator;

public class ColorPickerWithCustom {

    public static String FXML = "/org/op/tools/fx/controls/ColorPickerWithCustom.fxml";

    @FXML
    public ColorPicker fxColorPicker;

    @FXML
    public Button fxBtnCustom;

    @FXML
    public HBox fxRoot;

    @FXML
    public ImageView fxImg;

    /**
     * The controller is reached only through the loaded root, so callers of this method get the
     * picker but not getColor or enableTransparentPicker.
     */
    public static ColorPicker create(Pane parent) {
	FxRootControl root = FxTools.load(FXML);
	ColorPickerWithCustom c = (ColorPickerWithCustom) root.controller;
	if (parent != null && parent.getChildren() != null) {
	    parent.getChildren().add((Node) root.root);
	}
	return c.fxColorPicker;
    }

    public void enableTransparentPicker(boolean showAlpha, boolean showHex, Control showChoices) {
	Color cIni = (Color) fxColorPicker.getValue();
	FxTools.removeControlFromParent(fxColorPicker);
	// Inserted at index 0 of fxRoot so the new picker sits ahead of the custom button, as the
	// removed one did.
	fxColorPicker = new ColorPickerExtended(showAlpha, showHex, showChoices);
	fxColorPicker.setValue(cIni);
	((HBox) fxRoot).getChildren().add(0, fxColorPicker);
    }

    @FXML
    public void fxHandleBtnCustom() {
	FxRootControl root = FxTools.load(ColorPickerWithCustomPopover.FXML);
	ColorPickerWithCustomPopover c = (ColorPickerWithCustomPopover) root.controller;
	c.setParent(fxColorPicker);

	PopOverCreator p = new PopOverCreator();

	// Captured before the popover opens because each valid edit in the popover's hex field sets
	// the picker's value at once; cancel writes this value back.
	Color originalColor = (Color) fxColorPicker.getValue();

	p.createPopOver(fxBtnCustom, (Node) root.root, c,
		new Runnable() { // ok
		    @Override
		    public void run() {
			// getHexColor is null unless the field holds exactly six hex digits after cleaning, so
			// an invalid entry is never saved.
			Color newColor = c.getHexColor();
			if (newColor != null) {
			    ColorPickerWithCustomPopover.saveRecentColor(newColor);
			}
		    }
		}, new Runnable() { // cancel
		    @Override
		    public void run() {
			fxColorPicker.setValue(originalColor);
		    }
		});
    }

    public Color getColor() {
	return (Color) fxColorPicker.getValue();
    }

    public void setColor(Color c) {
	fxColorPicker.setValue(c);
    }
}
