package org.op.tools.threading;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

/**
 * @description This class includes various helper methods for working with the Java ExecutorService
 *              classes.
 */
public class ExecutorTools {

	/**
	 * Short helper for easy execution of a list of {@link FutureTask}s with an
	 * {@link ExecutorService}
	 * 
	 * @param executor The {@link ExecutorService} to be used for execution
	 * @param tasks    The list of {@link FutureTask}s
	 */
	public static void executeAll(ExecutorService executor, List<FutureTask> tasks) {
		// Tasks are handed over in list order; an empty list submits nothing, and a rejected task
		// aborts the loop, leaving the tasks after it unsubmitted.
		for (FutureTask task : tasks) {
			executor.execute(task);
		}
	}

	/**
	 * Short helper for easy waiting for a list of {@link FutureTask}s to finish
	 * execution
	 * 
	 * @param tasks The list of {@link FutureTask}s
	 * @throws InterruptedException If the current thread is interrupted while waiting
	 * @throws ExecutionException   If an error occurs during task execution
	 */
	@SuppressWarnings("unchecked")
	public static void getAll(List<FutureTask> tasks) throws InterruptedException, ExecutionException {
		// Waits in list order, so the first failing task's ExecutionException is thrown and later
		// tasks are neither awaited nor inspected.
		for (FutureTask task : tasks) {
			task.get();
		}
	}

}
