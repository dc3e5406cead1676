/*
 * Pairs a display name with a locale, optionally with a flag object, and sorts by name.
 */
package org.op.tools.app;

public class AppLanguage implements Comparable
{
	public final String dispName;
	public final String locale;
	public final Object flag;

	public AppLanguage(String locale, String dispName)
	{
		this.dispName = dispName;
		this.locale = locale;
		this.flag = null;
	}

	public AppLanguage(String locale, String dispName, Object flag)
	{
		this.dispName = dispName;
		this.locale = locale;
		this.flag = flag;
	}
	
	/**
	 * Sorting orders by display name, while equals and hashCode use only the locale, so two equal
	 * entries can still sort apart.
	 */
	@Override
	public int compareTo(Object o)
	{
		return this.dispName.compareTo(((AppLanguage)o).dispName);
		
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj==null)
		{
			return false;
		}
		// A non-null argument that is not an AppLanguage makes this cast throw ClassCastException.
		return this.locale.equals(((AppLanguage) obj).locale);
	}
	
	@Override
	public int hashCode()
	{
		return locale.hashCode();
	}
}
