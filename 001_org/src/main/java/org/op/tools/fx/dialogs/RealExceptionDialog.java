package org.op.tools.fx.dialogs;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;

import org.op.tools.logging.Logger;
import org.op.tools.observers.Delegs;

/**
 * Error dialog in its own modal window, for errors that may leave the main window unusable.
 */
public class RealExceptionDialog extends RealModalDialog
{
	public static final String FXML = "/org/op/tools/fx/dialogs/RealExceptionDialogFxml.fxml";

	/* begin fxml */

	@FXML
	public ImageView fxImg;
	@FXML
	public TextArea fxTxtErr;

	/* end fxml */

	private String text = "";
	private boolean addLogger = false;
	private boolean addMessage = false;
	/**
	 * Log lines may come from other threads, so the append is posted to the FX thread, each line
	 * on a new line.
	 */
	private final Delegs.StringObserver logObserver = msg -> Platform.runLater(() -> fxTxtErr.appendText("\n" + msg));

	@Override
	protected void doWhenDialogOpen()
	{
		fxImg.setImage(AlertDialog.IMG_ERROR);
		// A stack trace keeps its lines; a plain message wraps.
		fxTxtErr.setWrapText(!addMessage);
		fxTxtErr.setText(text);
		// Lines logged while the dialog is open, such as the clean-up, are appended.
		if (addLogger)
			Logger.getLogger().observersLog.add(logObserver);
	}

	@Override
	protected void close()
	{
		// Removed on close, so no lines are appended after the dialog is gone.
		Logger.getLogger().observersLog.remove(logObserver);
		super.close();
	}

	@FXML
	public void fxHandleBtnOk()
	{
		close();
	}

	/**
	 * Must be called before the dialog opens; doWhenDialogOpen reads these values.
	 */
	public void setData(String text, boolean addLogger, boolean addMessage)
	{
		this.text = text;
		this.addLogger = addLogger;
		this.addMessage = addMessage;
	}
}
