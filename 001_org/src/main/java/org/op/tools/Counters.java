/*
 * Holds string keys for named counters and formats a static key-to-count map as text.
 */
package org.op.tools;

import java.util.HashMap;

public class Counters
{
	public static String COUNT_HTTP_REQ = "HTTP_REQ";

	public static String COUNT_MAT_CREATED = "MAT_CREATED";
	public static String COUNT_MAT_RELEASED = "MAT_RELEASED";
	
	private static HashMap<String, Long> counts = new HashMap<>();
	
	public static synchronized void inc(String key)
	{
	}
	
	/**
	 * Builds one "key: count" line per map entry in HashMap order, which is unspecified. An empty
	 * map gives "".
	 */
	public static String getString()
	{
		String res = "";
		for (String key : counts.keySet())
		{
			res += key+": "+counts.get(key)+"\n";
		}
		return res;
	}
}
