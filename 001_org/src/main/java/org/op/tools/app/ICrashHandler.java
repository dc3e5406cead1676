/*
 * A callback that receives a crash identifier string, available through
 * IAppWrap.getCustomCrashHandler.
 */
package org.op.tools.app;

public interface ICrashHandler
{
	void handleCrash(String crashId);
}
