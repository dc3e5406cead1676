package np.app.fixflick.web;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxBrowser;

/**
 * Opens the social media page named by the string "urlsocial" in the browser.
 */
public class LinkSocial {

	public static void navigate() {
		// The address comes from the app's strings, not from code.
		FxBrowser.navigate(JavaApplication.getApp().getString("urlsocial"));
	}
}
