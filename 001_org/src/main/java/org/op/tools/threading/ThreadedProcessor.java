package org.op.tools.threading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;

import org.op.tools.observers.Delegs;
import org.op.tools.web.HttpClientPool;

/**
 * Worker-pool base class: subclasses provide pool name, size and per-object processing; progress,
 * status, finish and error are reported to the public observer lists.
 */
public abstract class ThreadedProcessor {

	private volatile boolean finished = false;
	private volatile int processedOk = 0;
	private volatile int processedError = 0;
	private int totalToProcess = 0;
	private volatile boolean cancelled = false;
	private boolean isEndlessLoop = false;

	/**
	 * These observers must take into account, that the events that call them back
	 * (ie progress) may be fired in high intervals. Therefore an observer should
	 * not take to long to do its callback.
	 */
	public ArrayList<Delegs.IntIntObserver> observersProgress = new ArrayList<Delegs.IntIntObserver>();
	public ArrayList<Delegs.StringObserver> observersStatus = new ArrayList<Delegs.StringObserver>();
	public ArrayList<Delegs.IntObserver> observersFinished = new ArrayList<Delegs.IntObserver>();
	public ArrayList<Delegs.ObjectObserver> observersError = new ArrayList<Delegs.ObjectObserver>();

	/**
	 * Called from a field initializer, before any subclass constructor has run, so
	 * getThreadPoolSize() must not depend on subclass instance fields.
	 */
	protected HttpClientPool availableClients = new HttpClientPool(getThreadPoolSize());
	private Semaphore threadSemaphore;

	protected ConcurrentLinkedQueue<Object> objectsToProcess = new ConcurrentLinkedQueue<Object>();

	public ThreadedProcessor() {
		// One permit per pool thread; the same count is acquired in one go at the end to detect
		// that every worker has released its permit.
		threadSemaphore = new Semaphore(getThreadPoolSize());
	}

	/*****************************************************************
	 * BEGIN - abstract interface that implementing classes must use *
	 *****************************************************************/

	/**
	 * @return The name under which the threads for processing this class will be
	 *         handled.
	 */
	public abstract String getThreadPoolName();

	/**
	 * @return The number of threads will be started for processing the items.
	 */
	public abstract int getThreadPoolSize();

	public abstract boolean doProcess(Object objectToProcess);

	/***************************************************************
	 * END - abstract interface that implementing classes must use *
	 ***************************************************************/

	/**
	 * Cancels the current process: the workers stop before polling their next
	 * object from the queue. Objects remaining in the queue are not removed.
	 */
	public void abort() {
		cancelled = true;
	}

	/**
	 * Starts processing with whatever is currently in the queue.<br>
	 * One worker is started for each pool thread. Each worker polls and processes
	 * objects until the queue is empty (or forever in endless loop mode) or the
	 * process is aborted, holding one semaphore permit per object. When a worker
	 * stops, it waits until all permits are available and then calls
	 * {@link #triggerFinished()}.
	 */
	public void beginProcess() {
		beginProcess(new ArrayList<Object>());
	}

	/**
	 * Adds all objects in collection to the queue and begins processing.
	 * 
	 * @param objectsToEnqueue
	 */
	public void beginProcess(Collection<? extends Object> objectsToEnqueue) {
		// Clearing the cancel flag allows a new run after abort(), but counters and the finished
		// flag are only cleared by reset().
		cancelled = false;
		objectsToProcess.addAll(objectsToEnqueue);
		// Added on top of any earlier total, so without reset() progress totals accumulate across
		// runs.
		totalToProcess += objectsToEnqueue.size();
		ExecutorService threadExecutor = NpThreadPool.getInstance().getExecutor(getThreadPoolName(),
				getThreadPoolSize());
		// Starts getThreadPoolSize() workers on the named shared pool; if that pool already exists
		// with fewer threads, the extra workers wait in its queue.
		for (int c = 0; c < getThreadPoolSize(); c++) {
			threadExecutor.execute(new Runnable() {
				@Override
				public final void run() {
					// The size check and poll are not atomic, so several workers may pass the
					// check for the last object; the losers poll null and just report progress.
					while (!cancelled && (isEndlessLoop() || objectsToProcess.size() > 0)) {
						// The result is ignored: after SemaphoreTools.terminate() or an interrupt
						// the loop runs without holding a permit, yet still releases one below.
						SemaphoreTools.acquire(threadSemaphore, 1);
						Object currentObject = objectsToProcess.poll();
						if (currentObject != null) {
							// doProcess runs while the permit is held, so the final acquire-all
							// cannot succeed while any worker is mid-object.
							if (doProcess(currentObject)) {
								incrementProcessedOk();
							} else {
								incrementProcessedError();
								for (Delegs.ObjectObserver observer : observersError) {
									observer.invoke(currentObject);
								}
							}
						}
						for (Delegs.IntIntObserver observer : observersProgress) {
							// Fired after every poll, even an empty one, so observers may get
							// repeated identical counts.
							observer.invoke(getProcessedOk() + getProcessedError(), getTotalToProcess());
						}
						threadSemaphore.release();
						// In endless mode an empty queue is re-checked once per second until
						// abort() is called.
						if (isEndlessLoop() && objectsToProcess.size() == 0) {
							// wait before polling the queue again
							ThreadTools.sleep(1000);
						}
					}
					// if all permits are currently available
					// -> other threads are done and released their permits
					// acquire ALL (= finished threads ending execution)
					// release lock immediately (this is an artificial block until all threads are
					// done)
					SemaphoreTools.acquire(threadSemaphore, getThreadPoolSize());
					// Permits are given back at once so the remaining workers can pass the same
					// check; triggerFinished makes sure only one of them notifies.
					threadSemaphore.release(getThreadPoolSize());
					triggerFinished();
				}
			});
		}
	}

	/**
	 * Enqueues object but doesn't start processing the queue. {@link #beginProcess}
	 * needs to be called after all objects have been enqueued.
	 * 
	 * @param objectToEnqueue
	 */
	public void enqueue(Object objectToEnqueue) {
		objectsToProcess.add(objectToEnqueue);
		// Not synchronized; enqueueing from several threads can lose increments of the total.
		totalToProcess++;
	}

	/**
	 * @return The number of items processed with error since the last reset
	 *         (including aborts).
	 */
	protected int getProcessedError() {
		return processedError;
	}

	/**
	 * @return The number of items processed successfully since the last reset
	 *         (including aborts).
	 */
	protected int getProcessedOk() {
		return processedOk;
	}

	/**
	 * @return The number of items pulled into the processing queue since the last
	 *         reset (including aborts).
	 */
	protected int getTotalToProcess() {
		return totalToProcess;
	}

	private synchronized void incrementProcessedError() {
		processedError++;
	}

	private synchronized void incrementProcessedOk() {
		processedOk++;
	}

	public boolean isEndlessLoop() {
		return isEndlessLoop;
	}

	/**
	 * Reset all modification variables to 0 and also clear the entire queue, so
	 * that the processor is ready for a fresh start with new items.
	 */
	public void reset() {
		// Not coordinated with running workers; calling this during a run clears the queue under
		// them and allows a second finished notification.
		finished = false;
		cancelled = false;
		objectsToProcess.clear();
		processedOk = 0;
		processedError = 0;
		totalToProcess = 0;
	}

	public void setEndlessLoop(boolean isEndlessLoop) {
		this.isEndlessLoop = isEndlessLoop;
	}

	/**
	 * Calls all finished observers once with the number of successfully processed
	 * items. Further calls do nothing until the next reset.
	 */
	protected void triggerFinished() {
		// The check and set are not atomic, so two workers finishing at the same moment could both
		// notify.
		if (!finished) {
			finished = true;
			for (Delegs.IntObserver observer : observersFinished) {
				observer.invoke(getProcessedOk());
			}
		}
	}

	/**
	 * Sends the same status message to all status observers. Errors while
	 * notifying are ignored.
	 * @param statusMessage
	 */
	protected synchronized void triggerStatus(String statusMessage) {
		try {
	
			// Iterating a plain ArrayList while another thread adds observers can throw
			// ConcurrentModificationException; it is swallowed, so some observers may miss this
			// message.
			for (Delegs.StringObserver observer : observersStatus) {
				observer.invoke(statusMessage);
			}
		} catch (ConcurrentModificationException e) {
			// ignore
		} catch (Exception e) {
			// ignore
		}
	}
}
