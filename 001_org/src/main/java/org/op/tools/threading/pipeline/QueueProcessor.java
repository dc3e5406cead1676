package org.op.tools.threading.pipeline;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.op.tools.app.JavaApplication;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.SemaphoreTools;
import org.op.tools.threading.ThreadTools;

/**
 * @description   One stage of a {@link PipelineProcessor}: takes the elements of its in queue one after the
 *                other and hands each to {@link #process} on up to {@link #getNrOfThreads} threads of its
 *                own, named {@link #getThreadPoolName}. A stage without an in queue is a source: it
 *                calls process(null) once.<br>
 *                Results go to the out queue with {@link #addToOutQueue}; being an {@link OrderedQueue}, it
 *                keeps the elements in index order, whichever thread finishes first.<br>
 *                At the end marker of the in queue, or on cancel, the stage waits for its running elements,
 *                calls {@link #finishProcessing}, ends its out queue and notifies {@link #observersFinished},
 *                which happens in every case. A faulty process result goes to {@link #observersException}.
 */
public abstract class QueueProcessor {

	// ==========================================================
	// Fields
	// ==========================================================

	public final List<Delegs.ExceptionObserver> observersException = new CopyOnWriteArrayList<Delegs.ExceptionObserver>();
	/**
	 * Called once per dispatch, after the out queue is ended, also after a cancel or an exception.
	 */
	public final List<Delegs.VoidObserver> observersFinished = new CopyOnWriteArrayList<Delegs.VoidObserver>();
	/**
	 * Notified with the number of processed elements after each one.
	 */
	public final List<Delegs.IntObserver> observersProgress = new CopyOnWriteArrayList<Delegs.IntObserver>();

	/**
	 * Set by the pipeline; while null, only this stage's own cancel flag silences faults.
	 */
	protected PipelineProcessor pipeline = null;

	/**
	 * One permit per thread: an element is handed to the pool only with a permit, which it returns
	 * when processed.
	 */
	protected Semaphore sema;

	/**
	 * volatile: set by cancel on any thread, read by the dispatcher and the workers.
	 */
	protected volatile boolean canceled = false;

	/**
	 * True once the in queue holds nothing more to hand out.
	 */
	protected volatile boolean isInQueueProcessed = false;

	/**
	 * Incremented under lock, as ++ on a volatile is not atomic; read without the lock for
	 * progress reports.
	 */
	protected volatile int progressCounter = 0;

	private OrderedQueue inQueue;
	private final OrderedQueue outQueue = new OrderedQueue();
	/**
	 * Guarded by lock, so the end marker is added only once even when finishedAdding is called
	 * from several threads.
	 */
	private boolean outQueueFinished = false;
	private final Object lock = new Object();

	// ==========================================================
	// Constructors
	// ==========================================================

	/**
	 * @param inQueue the queue to read from, or null for a source stage
	 */
	public QueueProcessor(OrderedQueue inQueue) {
		this.inQueue = inQueue;
		// getNrOfThreads runs here, before a subclass's own fields are assigned, so it must not
		// depend on them.
		sema = new Semaphore(getNrOfThreads());
	}

	// ==========================================================
	// Abstract methods
	// ==========================================================

	/**
	 * @param element the element to process, null for a source stage
	 * @return null if processed, otherwise the fault
	 */
	protected abstract Throwable process(QueueElement element);

	protected abstract String getThreadPoolName();

	/**
	 * Called once all elements are processed, or after a cancel, before the out queue ends.
	 */
	protected abstract void finishProcessing();

	protected abstract int getNrOfThreads();

	// ==========================================================
	// Methods
	// ==========================================================

	/**
	 * Starts reading the in queue in a thread of its own and returns.
	 */
	public void begin() {
		// Each call starts another dispatcher on the same queues.
		new Thread(new Runnable() {
			@Override
			public void run() {
				dispatch();
			}
		}, getThreadPoolName() + " queue").start();
	}

	private void dispatch() {
		// The same count sizes the pool and the number of permits taken back at the end.
		int threads = getNrOfThreads();
		// Threads of this stage alone: a stage waiting for room in its out queue, as a paused
		// player's does, holds its threads, and a stage of the same name in another pipeline must
		// not wait for them.
		ExecutorService executor = Executors.newFixedThreadPool(threads, runnable -> {
			Thread thread = new Thread(runnable, getThreadPoolName());
			// Daemon threads don't keep the JVM alive; the pool is also shut down once dispatch
			// ends.
			thread.setDaemon(true);
			return thread;
		});
		try {
			if (inQueue == null) {
				// Source stage: one call of process(null); the loop below doesn't run.
				submit(executor, null);
			}
			while (inQueue != null && !canceled) {
				// Null means nothing to take right now; the branches below tell waiting from
				// ending.
				QueueElement element = inQueue.poll();
				if (element == QueueElement.DUMMY_LAST_ELEMENT) {
					break;
				}
				if (element != null) {
					submit(executor, element);
				} else if (inQueue.isCancelled()) {
					// Cancelling also cancels the out queue, so later stages stop too; the loop
					// then ends on canceled.
					cancel();
				} else if (inQueue.isFinished() && inQueue.peek() == null) {
					// finished without its end marker: it could not be added
					break;
				} else if (!ThreadTools.sleep(OrderedQueue.WAIT_ADD_MS)) {
					// A false result from sleep cancels the stage rather than polling on.
					cancel();
				}
			}
		} catch (Exception e) {
			JavaApplication.log(e);
			// An exception in the loop still falls through to the steps below, so the out queue
			// ends and the finished observers run.
			triggerException(new QueueProcessException(this, e));
		}
		// Set before waiting for the workers, so a process still running can see that no more
		// elements will come.
		isInQueueProcessed = true;
		// all permits back: no element is being processed any more
		SemaphoreTools.acquire(sema, threads);
		// Given back at once, leaving the semaphore at its full count.
		sema.release(threads);
		// shutdown doesn't wait, but all submitted work has finished by now, since every permit
		// was taken back.
		executor.shutdown();
		try {
			// A failing finishProcessing is only logged, so the out queue still ends and the
			// observers still run.
			finishProcessing();
		} catch (Exception e) {
			JavaApplication.log(e);
		}
		// Ends the out queue before the finished observers run.
		finishedAdding();
		for (Delegs.VoidObserver observer : observersFinished) {
			observer.invoke();
		}
	}

	private void submit(ExecutorService executor, final QueueElement element) {
		// Blocks while all threads are busy, so at most getNrOfThreads elements are taken ahead of
		// processing.
		SemaphoreTools.acquire(sema);
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					processElement(element);
				}
			});
		} catch (RuntimeException e) {
			// A rejected task never reaches processElement to return its permit, so it is given
			// back here.
			sema.release();
			throw e;
		}
	}

	private void processElement(QueueElement element) {
		try {
			// After a cancel, waiting elements are skipped without counting progress; the finally
			// still returns their permit.
			if (canceled) {
				return;
			}
			Throwable fault;
			try {
				fault = process(element);
			} catch (Throwable t) {
				// An Error or RuntimeException from process is treated like a returned fault
				// instead of escaping into the pool thread.
				fault = t;
			}
			// a fault of a cancelled pipeline, e.g. a write to a closed pipe, is the cancel's own
			if (fault != null && !canceled && (pipeline == null || !pipeline.isCancelled())) {
				if (isThrowExceptionOnFaultyProcess()) {
					triggerException(new QueueProcessException(this, fault));
				} else {
					JavaApplication.log("QueueProcessor " + getThreadPoolName() + " ignores: " + fault);
				}
			}
			synchronized (lock) {
				progressCounter++;
			}
			// Reads progressCounter without the lock, so workers finishing together may both
			// report the later count.
			triggerProgress();
		} finally {
			// Returns the permit taken in submit, even when process throws or the element is
			// skipped.
			sema.release();
		}
	}

	/**
	 * Adds the element to the out queue, waiting until it is the next in order and there is room.
	 * @return false if it was not added because the out queue is cancelled or failed
	 */
	public boolean addToOutQueue(QueueElement element) {
		try {
			outQueue.add(element);
			// An add to a cancelled queue counts as not added.
			return !outQueue.isCancelled();
		} catch (Exception e) {
			// Any exception from add is reported as false.
			return false;
		}
	}

	/**
	 * Waits until the out queue has room (or is finished or cancelled).
	 */
	protected void waitTillCanAdd() {
		try {
			// Exceptions are logged and swallowed; the caller goes on as if there were room.
			outQueue.waitTillCanAdd();
		} catch (Exception e) {
			JavaApplication.log(e);
		}
	}

	/**
	 * Ends the out queue with its end marker; later calls do nothing.
	 */
	public void finishedAdding() {
		synchronized (lock) {
			if (outQueueFinished) {
				return;
			}
			outQueueFinished = true;
		}
		// The flag alone makes this a one-time call, so the queue is ended outside the lock.
		outQueue.finishedAdding();
	}

	public void cancel() {
		cancel(null);
	}

	/**
	 * Stops taking elements and releases the stages waiting on either queue; the finished
	 * observers still follow.
	 * @param exception Optional (may be null) cause; the pipeline reports it.
	 */
	public void cancel(Exception exception) {
		canceled = true;
		outQueue.cancel();
		if (inQueue != null) {
			// When the in queue is another stage's out queue, that stage's addToOutQueue returns
			// false from now on.
			inQueue.cancel();
		}
	}

	public boolean isCancelled() {
		return canceled;
	}

	public OrderedQueue getOutQueue() {
		return outQueue;
	}

	public void setInQueue(OrderedQueue inQueue) {
		// Set before begin: the dispatcher thread reads this field, and a later change is not
		// guaranteed to be visible to it.
		this.inQueue = inQueue;
	}

	public void setPipeline(PipelineProcessor pipeline) {
		this.pipeline = pipeline;
	}

	/**
	 * Whether a fault returned by process is reported to the exception observers (which cancel a
	 * pipeline) rather than only logged.
	 */
	protected boolean isThrowExceptionOnFaultyProcess() {
		// Override to return false to only log faults.
		return true;
	}

	protected void triggerException(Exception e) {
		for (Delegs.ExceptionObserver observer : observersException) {
			// Runs on the thread that met the fault, a worker or the dispatcher.
			observer.invoke(e);
		}
	}

	protected void triggerProgress() {
		for (Delegs.IntObserver observer : observersProgress) {
			observer.invoke(progressCounter);
		}
	}
}
