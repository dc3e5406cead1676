/*
 * Popover content for typing a colour as a six-digit hex code or picking one of the recently saved
 * colours. setParent must be called after the FXML is loaded. It fills the field from the picker's
 * current colour and adds one small swatch button per valid saved code. It also listens to the
 * field, so each valid edit is pushed to the picker straight away. The recent list is kept in
 * application option 77 as upper-case hex strings, and saveRecentColor drops the oldest entry once
 * the list grows past ten.
 */
package org.op.tools.fx.controls;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import org.controlsfx.control.PopOver;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.popover.IPopOverCloseable;
import org.op.tools.misc.StringTools;

public class ColorPickerWithCustomPopover extends AnchorPane implements IPopOverCloseable {

    public static final String FXML = "/org/op/tools/fx/controls/ColorPickerWithCustomPopover.fxml";

    @FXML
    public Button fxBtnCancel;
    @FXML
    public Button fxBtnOk;
    @FXML
    public TextField fxTxtHex;
    @FXML
    public HBox fxHbSaved;

    ColorPicker colorPicker = null;
    private Color color = null;

    @Override
    public void closePopOver() {
    }

    @Override
    @FXML
    public PopOver.ArrowLocation getArrowLocation() {
	return PopOver.ArrowLocation.LEFT_CENTER;
    }

    @Override
    public Button getCloseButton() {
	return fxBtnOk;
    }

    @Override
    public boolean isNoArrow() {
	return false;
    }

    @Override
    public Button getCancelButton() {
	return fxBtnCancel;
    }

    final Color getHexColor() {
	try {
	    // Trims spaces and removes every "#" and "0x", so " #ff8800 " becomes "ff8800".
	    String hex = fxTxtHex.getText().trim().replace("#", "").replace("0x", ""); //$NON-NLS-1$//$NON-NLS-2$
	    final String hexCopy = hex;
	    // Compared with the raw text, so any cleaning triggers a write-back. It is deferred with
	    // runLater so the field is not changed from inside its own change notification; the later
	    // set fires the listener again, but the text is then already clean and no further write
	    // follows.
	    if (!hex.equals(fxTxtHex.getText())) {
		Platform.runLater(new Runnable() {
		    @Override
		    public final void run() {
			fxTxtHex.setText(hexCopy);
		    }
		});
	    }
	    return parseHexColor(hex);
	} catch (Exception e) {
	    return null;
	}
    }

    private static Color parseHexColor(final String hexValue) {
	try {
	    // Only six-digit codes pass; shorter or longer forms that Color.valueOf might accept are
	    // refused, and non-hex digits make valueOf throw, which also yields null.
	    if (hexValue.length() != 6) {
		return null;
	    }
	    return Color.valueOf("#" + hexValue); //$NON-NLS-1$
	} catch (Exception e) {
	    return null;
	}
    }

    static void saveRecentColor(Color c) {
	if (c != null) {
	    List<String> list = AppOptionsStore.getInstance().getOptionAsList(77);
	    java.awt.Color color = FxTools.getAwtColorFromFx(c);
	    String colorString = StringTools.getColorHexCode(color).toUpperCase();
	    // New codes go to the end only if absent, so the front of the list holds the oldest
	    // entries.
	    if (!list.contains(colorString)) {
		list.add(colorString);
	    }
	    // Removes a single entry, the oldest, because each call adds at most one.
	    if (list.size() > 10) {
		list.remove(0);
	    }
	    AppOptionsStore.getInstance().setOption(77, list);
	}
    }

    public void setParent(ColorPicker cp) {
	colorPicker = cp;
	color = (Color) colorPicker.getValue();
	// Shows the current colour without "#". The listener is only added at the end of this method,
	// so this setText does not push a value back to the picker.
	this.fxTxtHex.setText(StringTools.getColorHexCode(FxTools.getAwtColorFromFx(color)).replace("#", "")); //$NON-NLS-1$//$NON-NLS-2$
	try {
	    List<String> list = AppOptionsStore.getInstance().getOptionAsList(77);
	    for (String s : list) {
		// Stored entries may carry "#" or not; entries that fail parseHexColor get no swatch.
		final String hexValue = s.replace("#", ""); //$NON-NLS-1$/$NON-NLS-2$
		Color c = parseHexColor(hexValue);
		if (c != null) {
		    final ColorPickerWithCustomPopover owner = this;

		    Button b = new Button();
		    Tooltip tp = new Tooltip("#" + hexValue); //$NON-NLS-1$
		    Tooltip.install(b, tp);

		    b.getStyleClass().add("iconbutton"); //$NON-NLS-1$
		    b.setPrefHeight(12);
		    b.setPrefWidth(12);
		    b.setMinHeight(12);
		    b.setMinWidth(12);
		    b.setMaxHeight(12);
		    b.setMaxWidth(12);
		    b.setText(" "); //$NON-NLS-1$
		    b.setStyle("-fx-background-color: #" + hexValue + ";"); //$NON-NLS-1$//$NON-NLS-2$
		    b.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
			    // Only the text is set; the field listener added below then applies the colour to
			    // the picker.
			    owner.fxTxtHex.setText(hexValue);
			}
		    });
		    // Each swatch goes in at index 0, so the newest saved colour, last in the list, ends
		    // up leftmost.
		    this.fxHbSaved.getChildren().add(0, b);
		}
	    }
	} catch (Exception e) {
	    // ignore
	}
	this.fxTxtHex.textProperty().addListener(new ChangeListener<String>() {
	    @Override
	    public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
		Color c = getHexColor();
		// Partial or invalid text leaves the picker unchanged while the user is still typing.
		if (c != null) {
		    colorPicker.setValue(c);
		}
	    }
	});
    }
}
