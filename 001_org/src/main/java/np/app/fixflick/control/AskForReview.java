/*
 * Controller for a dialog with three actions: close, open the contact form, or open the review
 * link in the browser. The last two close the dialog only on success.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;

import np.app.fixflick.FxAppAskReview;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.dialogs.PseudoModalDialog2;
import org.op.tools.fx.web.ContactUs;
import org.op.tools.fx.FxBrowser;

public class AskForReview extends PseudoModalDialog2 {

@Override
protected void doWhenDialogOpen() {
}

@FXML
public void fxHandleBtnClose() {
	close();	
}


@FXML
public void fxHandleBtnContact() {
	try {
		ContactUs contactUs = new ContactUs();
		contactUs.contact(dialogStage); 
		// Reached only if contact succeeded; on an exception the error is logged and the dialog
		// stays open.
		close();
	} catch (Exception e1) {
		JavaApplication.log(e1);
	}
}

@FXML
public void fxHandleBtnReview() {
	try {
		FxAppAskReview itemInfo = new FxAppAskReview();
		FxBrowser.navigate(itemInfo.getLink());
		close();
	} catch (Exception e) {
		JavaApplication.log(e);
	}
	
}

}
