/*
 * Declares a single callback that takes no arguments and returns nothing.
 */
package org.op.video.job;

public interface OutputPostProcess {
	
	
	
	public void run();

	
}
