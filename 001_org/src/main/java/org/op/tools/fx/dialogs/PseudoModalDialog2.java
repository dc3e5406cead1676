/*
 * Bases pseudo-modal dialogs on the main stage, lets the app close while they are open, shows a
 * close button, and has init call doWhenDialogOpen; minimize does nothing here.
 */
package org.op.tools.fx.dialogs;

import javafx.fxml.FXML;
import javafx.stage.Stage;

import org.op.tools.fx.JavaFxApplication;

public abstract class PseudoModalDialog2 extends PseudoModalDialog
{
	public Stage dialogStage = ((JavaFxApplication)JavaFxApplication.getApp()).getMainStage();

	protected abstract void doWhenDialogOpen();

	@Override
	protected boolean isPreventCloseApp()
	{
		return false;
	}

	protected boolean isShowCloseButton()
	{
		return true;
	}

	@Override
	protected void init()
	{
		doWhenDialogOpen();
	}

	@FXML
	public void fxHandleBtnMinimize()
	{
	}
}
