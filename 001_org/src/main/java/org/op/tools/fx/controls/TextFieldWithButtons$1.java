/*
 * Button action that writes the numeric half of its captured string/number pair into the shared
 * text field, formatted by StringTools.toString with 2 as the decimals argument, replacing its
 * text.
 */
package org.op.tools.fx.controls;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TextField;

import org.op.tools.misc.StringTools;
import org.op.tools.misc.TwoValuesStrDbl;

final class TextFieldWithButtons$1
	implements EventHandler<ActionEvent>
{

	private TextField			textField;
	private TwoValuesStrDbl		value;

	TextFieldWithButtons$1(TextField textfield, TwoValuesStrDbl twovaluesstrdbl)
	{
		textField = textfield;
		value = twovaluesstrdbl;
	}

	@Override
	public final void handle(ActionEvent event)
	{
		textField.setText(StringTools.toString(value.dbl, 2));
	}

}
