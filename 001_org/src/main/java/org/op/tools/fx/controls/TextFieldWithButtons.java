/*
 * Adds a text field and then one button per preset to a given HBox. Pressing a button fills that
 * field with the preset's value, through TextFieldWithButtons$1 or $2. Both overloads apply the
 * style from the constructor. Only the numeric overload also turns off focus traversal, caps
 * button height and calls FxTools.stylize.
 */
package org.op.tools.fx.controls;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.op.tools.fx.FxTools;
import org.op.tools.misc.TwoValuesStrDbl;
import org.op.tools.misc.TwoValuesStrStr;

public class TextFieldWithButtons
{
	private String	style;

	public TextFieldWithButtons(String style)
	{
		this.style = style;
	}

	public TextField create(HBox hbox, TwoValuesStrDbl[] values)
	{
		TextField textField = new TextField("");
		textField.setFocusTraversable(false);
		hbox.getChildren().add(textField);

		// An empty array leaves only the text field in the row.
		for (TwoValuesStrDbl value : values)
		{
			Button button = new Button(value.str);
			button.setFocusTraversable(false);
			button.setStyle(style);
			// A large max width together with HGROW ALWAYS lets the buttons stretch and share the
			// row's spare width.
			button.setMaxWidth(1000);
			button.setMaxHeight(50);
			button.onActionProperty().set(new TextFieldWithButtons$1(textField, value));

			HBox.setHgrow(button, Priority.ALWAYS);
			hbox.getChildren().add(button);
			FxTools.stylize(button);
		}
		return textField;
	}

	public TextField create(HBox hbox, TwoValuesStrStr[] values)
	{
		TextField textField = new TextField("");
		hbox.getChildren().add(textField);

		for (TwoValuesStrStr value : values)
		{
			Button button = new Button(value.str1);
			button.setStyle(style);
			button.setMaxWidth(1000);
			button.onActionProperty().set(new TextFieldWithButtons$2(textField, value));

			HBox.setHgrow(button, Priority.ALWAYS);
			hbox.getChildren().add(button);
		}
		return textField;
	}
}
