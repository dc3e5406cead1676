/*
 * Keeps an ordered list of languages with lookup by locale or by display name. The first match
 * wins, and duplicates are kept.
 */
package org.op.tools.app;

import java.util.ArrayList;
import java.util.List;

public class AppLanguages
{
	private final List<AppLanguage> languages = new ArrayList<>();
	
	public void add(AppLanguage lang)
	{
		languages.add(lang);
	}
	
	public AppLanguage getByLoc(String lang)
	{
		for (AppLanguage language : languages)
		{
			// Only the stored locale has hyphens turned into underscores, so "en_us" matches a
			// stored "en-US" while "en-US" does not.
			if (language.locale.replace("-", "_").equalsIgnoreCase(lang))
			{
				return language;
			}
		}
		return null;
	}
	
	public List<AppLanguage> getList()
	{
		// Returns the live list, so changes made by the caller affect later lookups.
		return languages;
	}

	public AppLanguage getByName(String name)
	{
		for (AppLanguage language : languages)
		{
			if (language.dispName.equalsIgnoreCase(name))
			{
				return language;
			}
		}
		return null;
	}
}
