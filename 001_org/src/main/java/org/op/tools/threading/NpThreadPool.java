package org.op.tools.threading;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The purpose of this class is to manage the lifecycle of named thread pools.
 */
public class NpThreadPool {

	/**
	 * Eagerly created single instance; every caller asking for the same pool name shares the same
	 * executor.
	 */
	private static NpThreadPool instance = new NpThreadPool();

	public static NpThreadPool getInstance() {
		return NpThreadPool.instance;
	}

	/**
	 * Plain HashMap: getExecutor, shutdownNow and terminateExecutor are synchronized, so access
	 * from other threads is serialized.
	 */
	private HashMap<String, ExecutorService> executors;

	private NpThreadPool() {
		executors = new HashMap<String, ExecutorService>();
	}

	@Override
	protected void finalize() throws Throwable {
		// Pools still registered when this object is collected get an orderly shutdown; running
		// tasks are allowed to finish.
		for (ExecutorService exec : executors.values()) {
			try {
				exec.shutdown();
			} catch (Exception e) {
				// silently catch exceptions
			}
		}
	}

	/**
	 * Get the {@link ExecutorService} identified by poolName or create a new one
	 * with the provided number of threads, if no such {@link ExecutorService} exits
	 * yet.
	 * 
	 * @param poolName   The name of the pool used for identification between
	 *                   threads.
	 * @param nrOfTheads The maximum number of threads to allocate in a new thread
	 *                   pool. If <= 0 the number of available processors is used as
	 *                   fallback.
	 * @return
	 */
	public ExecutorService getExecutor(String poolName, int nrOfTheads) {
		return getExecutor(poolName, nrOfTheads, false);
	}

	/**
	 * Get the {@link ExecutorService} identified by poolName or create a new one
	 * with the provided number of threads, if no such {@link ExecutorService} exits
	 * yet or overwrite exists {@link ExecutorService} if terminateExisting == true.
	 * 
	 * @param poolName          The name of the pool used for identification between
	 *                          threads.
	 * @param nrOfTheads        The maximum number of threads to allocate in a new
	 *                          thread pool. If <= 0 the number of available
	 *                          processors is used as fallback.
	 * @param terminateExisting If true, terminates any existing thread pool
	 *                          identified by poolName before getting/creating a new
	 *                          thread pool.
	 * @return
	 */
	public synchronized ExecutorService getExecutor(String poolName, int nrOfTheads, boolean terminateExisting) {
		// Terminating first means the lookup below always creates a fresh pool for this name.
		if (terminateExisting) {
			terminateExecutor(poolName);
		}
		// An existing pool is returned as is, even if nrOfTheads differs from the size it was
		// created with.
		if (!executors.containsKey(poolName)) {
			if (nrOfTheads <= 0) {
				// Example: with 8 processors, a request for 0 or -3 threads yields an 8-thread
				// pool.
				nrOfTheads = Runtime.getRuntime().availableProcessors();
			}
			ExecutorService exec = Executors.newFixedThreadPool(nrOfTheads);
			executors.put(poolName, exec);
		}
		return executors.get(poolName);
	}

	// terminates all thread pools
	public synchronized void shutdownNow() {
		// Pools stay registered after this, so getExecutor will still return these shut-down
		// executors for their names.
		for (ExecutorService exec : executors.values()) {
			exec.shutdownNow();
		}
	}

	// terminates/deletes the registered thread pool identified by poolName
	public synchronized void terminateExecutor(String poolName) {
		// Unknown names are ignored; shutdownNow interrupts running tasks and drops queued ones
		// before the name is freed for reuse.
		if (executors.containsKey(poolName)) {
			executors.get(poolName).shutdownNow();
			executors.remove(poolName);
		}
	}

}
