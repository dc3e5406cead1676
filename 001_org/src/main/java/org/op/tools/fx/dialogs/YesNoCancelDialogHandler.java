package org.op.tools.fx.dialogs;

/**
 * Receives an alert dialog's response code (AlertDialog.RESPONSE_...).
 */
public interface YesNoCancelDialogHandler
{
	void handle(int response);
}
