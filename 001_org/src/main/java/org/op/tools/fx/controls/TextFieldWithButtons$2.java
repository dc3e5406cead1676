/*
 * Button action that copies str2 of its captured string pair into the shared text field, replacing
 * whatever was typed; str1 is the button's label.
 */
package org.op.tools.fx.controls;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TextField;

import org.op.tools.misc.TwoValuesStrStr;

final class TextFieldWithButtons$2
	implements EventHandler<ActionEvent>
{
	private TextField			textField;
	private TwoValuesStrStr		value;

	TextFieldWithButtons$2(TextField textfield, TwoValuesStrStr twovaluesstrstr)
	{
		textField = textfield;
		value = twovaluesstrstr;
	}

	@Override
	public final void handle(ActionEvent event)
	{
		textField.setText(value.str2);
	}

}
