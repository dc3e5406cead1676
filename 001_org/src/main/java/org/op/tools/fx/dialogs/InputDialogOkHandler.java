package org.op.tools.fx.dialogs;

import java.util.HashMap;

/**
 * Receives the input dialog's answers, keyed by field label, once OK is pressed.
 */
public interface InputDialogOkHandler
{
	/**
	 * Each value is the text entered in the field with that label.
	 */
	void handleOkResponse(HashMap<String, String> result);
}
