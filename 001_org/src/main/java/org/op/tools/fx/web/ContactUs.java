package org.op.tools.fx.web;

import javafx.stage.Stage;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxBrowser;

/**
 * Opens the app's contact page (app string "urlcontactus") in the browser.
 */
public class ContactUs
{
	public void contact(Stage parent)
	{
		// The address comes from the app's strings, so each app sets its own page.
		FxBrowser.navigate(JavaApplication.getApp().getString(JavaApplication.STR_ID_URL_CONTACTUS));
	}
}
