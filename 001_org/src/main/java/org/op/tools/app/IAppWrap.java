/*
 * Defines the wrapper lifecycle: init with product, version, name, language and key values, an
 * int-returning check, shutDown, and an optional crash handler.
 */
package org.op.tools.app;

public interface IAppWrap
{
	public static final int ACTION_RESTART = 2;
	public static final int ACTION_CLOSE = 1;
	public static final int OK = 0;

	public abstract int check();
	public abstract void shutDown();
	public abstract ICrashHandler getCustomCrashHandler();

	void init(String currentJarPath, String appProdId, String appVersion, String appName,
			String lang,
			String cs,
			String lc,
			String li);
	
}
