/*
 * Dialog shown after an HTML5 export. `setData` fills a hyperlink holding the output path and a
 * text area holding HTML. Clicking the link opens that path in the browser, and OK closes the
 * dialog. Closing it does not keep the app from closing.
 */
package np.app.lqdlite.control;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextArea;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.dialogs.PseudoModalDialog;

public class ExportFinishedDialogHtml5 extends PseudoModalDialog {
    @FXML
    public Hyperlink fxHyLink;

	@FXML
	public TextArea fxTaHtml;
    
    public void setData(String pHyperlink, String pHtml) 
	{
    	// A null link leaves the previous link text in place.
    	if (pHyperlink != null) {
        	fxHyLink.setText(pHyperlink);
    	}

    	// The text area is cleared first, so null HTML leaves it empty instead of showing old
    	// text.
    	fxTaHtml.setText("");
    	if (pHtml != null) {
    		fxTaHtml.setText(pHtml);
    	}

	}

    @Override
	protected void init()
	{
	}

	/**
     * This method is called automatically (by javafx)
     */
    @FXML
    public void initialize() {
    }
    
	@FXML
	public void fxHandleBtnOk() {
		close();
	}    

    @FXML
    public void fxHandleHyperlink() {
    	try {
			// The link text is treated as a file path and turned into a file URI; any failure is
			// only logged.
			FxBrowser.navigate(new File(fxHyLink.getText()).toURI().toString());
		} catch (Exception e) {
			JavaApplication.log(e);
		}
    }

	@Override
	protected boolean isPreventCloseApp()
	{
		return false;
	}
	

}
