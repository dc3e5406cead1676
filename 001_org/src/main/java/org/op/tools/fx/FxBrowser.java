package org.op.tools.fx;

import java.awt.Desktop;
import java.net.URI;

import javafx.application.Application;

import org.op.tools.app.JavaApplication;

/**
 * Hands web, file and app URLs to the system: through the JavaFX host services of the running
 * application, else through the JDK's desktop support.
 */
public class FxBrowser
{
	public static boolean canNavigate()
	{
		// A JavaFX launcher is enough even where the desktop cannot browse, since its host
		// services do the work.
		return getLauncher() != null || (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
	}

	/**
	 * Failures are logged; a null or empty URL does nothing.
	 */
	public static void navigate(String url)
	{
		if (url == null || url.trim().isEmpty())
			return;
		try
		{
			Application launcher = getLauncher();
			// Host services go first; Desktop is only the fallback and throws where it cannot
			// browse, which ends in the log.
			if (launcher != null)
				launcher.getHostServices().showDocument(url);
			else
				Desktop.getDesktop().browse(new URI(url));
		}
		catch (Exception e)
		{
			JavaApplication.log(e);
		}
	}

	private static Application getLauncher()
	{
		// Null when the application is no JavaFX one.
		if (JavaApplication.getApp() instanceof JavaFxApplication)
			return ((JavaFxApplication) JavaApplication.getApp()).getLauncher();
		return null;
	}
}
