package org.op.tools.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.op.tools.app.AppFace;
import org.op.tools.app.ILabelProvider;
import org.op.tools.app.JavaApplication;

/**
 * Labels from the face's resource bundles, in the language chosen in the settings. A label missing
 * in that language, or a language without bundle, falls back to the default bundle; the first
 * bundle that holds a key wins.
 */
public class FxBundleLabelProvider implements ILabelProvider
{
	/**
	 * Loaded on first use, so the stored language is read once the options can be.
	 */
	private List<ResourceBundle> bundles = null;

	@Override
	public String getLabel(String id)
	{
		for (ResourceBundle bundle : getBundles())
		{
			// containsKey avoids getString's exception for a missing key; a key found in no bundle
			// gives "".
			if (bundle.containsKey(id))
				return bundle.getString(id);
		}
		return "";
	}

	/**
	 * Synchronized so that concurrent first calls load the bundles only once.
	 */
	private synchronized List<ResourceBundle> getBundles()
	{
		if (bundles == null)
		{
			Locale locale = FxTools.getLocale();
			// Without the fallback to the system language, a missing language ends at the default bundle.
			ResourceBundle.Control control = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);
			List<ResourceBundle> loaded = new ArrayList<>();
			for (String name : AppFace.get().getBundleNames())
			{
				try
				{
					// With this control the chosen language is tried, then the base bundle.
					loaded.add(ResourceBundle.getBundle(name, locale, control));
				}
				catch (MissingResourceException e)
				{
					// A missing bundle is logged and skipped; the others still answer.
					JavaApplication.log(e);
				}
			}
			// Assigned once the list is complete; names that failed are not tried again.
			bundles = loaded;
		}
		return bundles;
	}
}
