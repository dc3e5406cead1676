package org.op.tools.observers;

/**
 * A task whose progress (done, total) is reported to the observers added before it runs.
 */
public interface RunnableProgress {

	/**
	 * Reports (done, total); add it before the task of getRunnable starts.
	 */
	void addObserver(Delegs.IntIntObserver observer);

	Runnable getRunnable();
}
