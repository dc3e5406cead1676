package org.op.tools.threading;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.op.tools.logging.Logger;

/**
 * This class includes various helper methods for working with Java Threads.
 */
public class ThreadTools {
	
	/**
	 * Cached pool: each concurrently running task gets its own thread, and idle threads are
	 * reused, so timed-out tasks keep occupying a thread.
	 */
	private final static ExecutorService executor = Executors.newCachedThreadPool();
	
	/**
	 * Default pause in milliseconds for sleep().
	 */
	public final static int DEFAULTWAIT = 10;
	
	private static boolean terminated = false;
	
	/**
	 * @param callable
	 * @param timeoutMs
	 * @param timeoutInfo Logged together with the exception on a timeout or an execution error
	 * @throws TimeoutException When the desired timeout of 'callable' has been exceeded.<br>
	 * @throws InterruptedException In case of another (non-timeout related) interruption.
	 * @throws ExecutionException In case the underlying thread execution yields an error
	 */
	public static <T> T executeTimeout(Callable<T> callable, int timeoutMs, String timeoutInfo) throws TimeoutException, InterruptedException, ExecutionException {
		try {
			// On timeout the task is neither cancelled nor interrupted; it keeps running in the
			// background.
			FutureTask<T> future = new FutureTask<T>(callable);
			executor.execute(future);
			return future.get(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			// Both the exception and the caller-supplied context are logged before rethrowing, so
			// callers should not log them again.
			Logger.getLogger().log(e);
			Logger.getLogger().log(timeoutInfo);
			throw e;
		} catch (InterruptedException e) {
			// Rethrown without logging: interruption of the waiting thread is treated as a normal
			// stop signal.
			throw e;
		} catch (ExecutionException e) {
			Logger.getLogger().log(e);
			Logger.getLogger().log(timeoutInfo);
			throw e;
		}
	}
	
	/**
	 * @param runnable
	 * @param timeoutMs
	 * @throws TimeoutException When the desired timeout of 'runnable' has been exceeded.<br>
	 * @throws InterruptedException In case of another (non-timeout related) interruption.
	 * @throws ExecutionException In case the underlying thread execution yields an error
	 */
	public static void executeTimeout(final Runnable runnable, int timeoutMs) throws TimeoutException, InterruptedException, ExecutionException {
		// Empty info string means a timeout is logged with no extra context.
		executeTimeout(runnable, timeoutMs, "");
	}
	
	/**
	 * @param runnable
	 * @param timeoutMs
	 * @param timeoutInfo Logged together with the exception on a timeout or an execution error
	 * @throws TimeoutException When the desired timeout of 'runnable' has been exceeded.<br>
	 * @throws InterruptedException In case of another (non-timeout related) interruption.
	 * @throws ExecutionException In case the underlying thread execution yields an error
	 */
	public static void executeTimeout(final Runnable runnable, int timeoutMs, String timeoutInfo) throws TimeoutException, InterruptedException, ExecutionException {
		executeTimeout(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Exceptions from the runnable reach the caller wrapped in an ExecutionException.
				runnable.run();
				return null;
			}
		}, timeoutMs, timeoutInfo);
	}
	
	/**
	 * Safely execute timeout method ({@link #executeTimeout(Runnable, int)}) and catch any exceptions without
	 * re-throwing them to the caller.
	 * @param runnable
	 * @param timeoutMs
	 * @return The caught exception or null on success
	 */
	public static Exception executeTimeoutSafely(Runnable runnable, int timeoutMs) {
		try {
			executeTimeout(runnable, timeoutMs);
			return null;
		} catch (Exception e) {
			// Any failure, including a timeout, is returned rather than thrown; a null result is
			// the only indication of success.
			return e;
		}
	}

	/**
	 * Shorthand for {@link Thread#Thread(Runnable)}
	 * @param runnable
	 * @return Thread object
	 */
	public static Thread getThread(Runnable runnable) {
		// The thread is created but not started.
		return new Thread(runnable);
	}

	/**
	 * Instantiates and runs the given runnable in a new Thread. This is a convenience shortcut for:<br>
	 * <br>
	 * <code>
	 * Thread t = ThreadTools.getThread(runnable);<br>
	 * t.start();<br></code>
	 * @param runnable
	 * @return The created and running Thread
	 */
	public static Thread runInThread(Runnable runnable) {
		Thread t = getThread(runnable);
		t.start();
		return t;
	}
	
	/**
	 * Waits for {@code DEFAULTWAIT} ms and passes on {@link InterruptedException} to the calling
	 * thread as returning boolean value, so that the caller may stop further execution.
	 * @return True if no termination exception occurred after waiting, false if interrupted or terminated
	 */
	public static boolean sleep() {
		return sleep(DEFAULTWAIT);
	}
	
	/**
	 * Waits for specified amount of ms and passes on {@link InterruptedException} to the calling
	 * thread as returning boolean value, so that the caller may stop further execution.
	 * @param millis
	 * @return True if no termination exception occurred after waiting, false if interrupted or terminated
	 */
	public static boolean sleep(int millis) {
		// Once terminate() was called, no sleeping happens and every caller gets false
		// immediately.
		if (terminated) {
			return false;
		}
		try {
			Thread.sleep(millis);
			return true;
		} catch (InterruptedException e) {
			// The interrupt flag is cleared here and not restored; callers must act on the false
			// result.
			return false;
		}		
	}
	
	/**
	 * If ever called, the sleep methods of this class return false immediately until the application restarts.
	 */
	public static void terminate() {
		// Irreversible for the life of the JVM and shared by all callers; not volatile, so other
		// threads may observe it late.
		terminated = true;
	}

}
