package org.op.tools.app;

/**
 * A part with pending work that the application waits for before it closes.
 */
public interface IApplicationClosePreventor {

	/**
	 * Blocks until the pending work is done.
	 */
	void waitForFinish();
}
