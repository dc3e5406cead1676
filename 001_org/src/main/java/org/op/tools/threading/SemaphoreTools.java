package org.op.tools.threading;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * This class includes various helper methods for working with the Java
 * Semaphore classes.
 */
public class SemaphoreTools {

	/**
	 * Try to acquire a single permit from semaphore, if not possible wait until
	 * permit is available.<br>
	 * 
	 * @param semaphore
	 * @return True if permit aquired, false if interrupted or terminated
	 */
	public static boolean acquire(Semaphore semaphore) {
		// Blocks without a time limit unless the thread is interrupted or terminate() was already
		// called.
		return acquire(semaphore, 1);
	}

	/**
	 * Try to acquire nrOfPermits from semaphore, if not possible wait until ALL
	 * permits are available at once.
	 * 
	 * @param semaphore
	 * @param nrOfPermits
	 * @return True if permit aquired, false if interrupted or terminated
	 */
	@SuppressWarnings("static-access")
	public static boolean acquire(Semaphore semaphore, int nrOfPermits) {
		// The flag is checked only before blocking; a thread already waiting in acquire is not
		// woken by terminate().
		if (SemaphoreTools.terminated) {
			return false;
		}
		try {
			semaphore.acquire(nrOfPermits);
			return true;
		} catch (InterruptedException e) {
			// The interrupt flag is cleared by the catch and not restored, so callers only learn
			// of it through the false result.
			return false;
		}
	}

	/**
	 * Try to acquire nrOfPermits from semaphore, if not possible wait the given
	 * time until ALL permits are acquired at once.
	 * 
	 * @param semaphore
	 * @param nrOfPermits
	 * @param millis
	 * @return True if successful acquired it, false if timed out, interrupted or
	 *         terminated
	 */
	@SuppressWarnings("static-access")
	public static boolean acquire(Semaphore semaphore, int nrOfPermits, long millis) {
		if (SemaphoreTools.terminated) {
			return false;
		}
		try {
			// Returns false on timeout without holding any permits; the semaphore hands out all
			// nrOfPermits or none.
			return semaphore.tryAcquire(nrOfPermits, millis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	// indicator for the acquire* methods to return immediately instead of waiting
	// for a permit to be available for acquisition
	private static boolean terminated = false;

	/**
	 * One-way switch with no reset, affecting every caller in the JVM; the field is not volatile,
	 * so other threads may see the change late.
	 */
	public static void terminate() {
		terminated = true;
	}

}
