/*
 * Wraps one final plain Object that callers can synchronize on.
 */
package org;

public final class LockHolder
{
	public final Object lock = new Object();
}
