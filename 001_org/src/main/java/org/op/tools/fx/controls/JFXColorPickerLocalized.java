/*
 * JFoenix colour picker whose default skin exposes its popup. This lets enableLocalization relabel
 * the popup's custom-colour button and heading with the application's labels. The relabelling runs
 * in the shown handler, when the popup has a scene to search.
 */
package org.op.tools.fx.controls;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXColorPicker;
import com.jfoenix.skins.JFXColorPickerSkin;

import java.util.List;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.PopupControl;
import javafx.scene.control.Skin;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;

/**
 * Provide modifications to JFXColorPicker trough Skin access
 *
 */
public class JFXColorPickerLocalized extends JFXColorPicker {

    /**
     * Exists to make the skin's popup reachable from this class; the popup control's own getter
     * is package-private since JavaFX 9, so the picker skin's field is read.
     */
    public class JFXColorPickerSkin2 extends JFXColorPickerSkin {

	public JFXColorPickerSkin2(ColorPicker colorPicker) {
	    super(colorPicker);
	}

	public PopupControl getPopup() {
	    return popup;
	}

    }

    @Override
    protected Skin<?> createDefaultSkin() {
	// enableLocalization casts getSkin() to this class, so if another skin is set the cast fails
	// and the error is only logged.
	return new JFXColorPickerSkin2(this);
    }

    public void enableLocalization() {
	// setOnShown replaces any onShown handler set earlier on this picker.
	this.setOnShown(new EventHandler<Event>() {
	    @Override
	    public void handle(Event event) {
		try {
		    JFXColorPickerSkin2 skin = (JFXColorPickerSkin2) getSkin();
		    Parent root = skin.getPopup().getScene().getRoot();
		    List<?> buttons = FxTools.getChildrenOfType(root, JFXButton.class);
		    // Takes the first JFXButton under the popup root as the custom-colour button and the
		    // first Label as its heading. If either list is empty, get(0) throws and the exception
		    // is logged below.
		    JFXButton customButton = (JFXButton) buttons.get(0);
		    customButton.setText(JavaApplication.getLabel("customcolor"));

		    List<?> labels = FxTools.getChildrenOfType(skin.getPopup().getScene().getRoot(), Label.class);
		    Label customColorsLabel = (Label) labels.get(0);
		    customColorsLabel.setText(JavaApplication.getLabel("customcolors"));
		} catch (Exception e) {
		    JavaApplication.log(e);
		}
	    }
	});
    }
}
