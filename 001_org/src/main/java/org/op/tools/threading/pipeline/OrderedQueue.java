package org.op.tools.threading.pipeline;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeoutException;

import org.op.tools.threading.ThreadTools;

/**
 * @description   An ordered blocking FIFO queue.<br>
 * 				  The absolute correct order is assured by using an ConcurrentLinkedQueue and adding elements only
 *                one after the other. This means on each queue.add() the next (+1) index must match the last
 *                index that was added to the queue.
 */
public class OrderedQueue {

	// ==========================================================
	// Constants
	// ==========================================================

	public static final int WAIT_ADD_MS = 4;

	// ==========================================================
	// Fields
	// ==========================================================
	
	private ConcurrentLinkedQueue<QueueElement> queue = new ConcurrentLinkedQueue<QueueElement>();
	
	/**
	 * -1 means nothing has been added yet, so the first accepted element must have index 0.
	 */
	private volatile int lastAddedIndex = -1;
	
	private volatile boolean finished = false;
	
	/**
	 * Default limit 1; a negative limit means unbounded.
	 */
	private int capacityLimit = 1;
	
	private volatile boolean cancelled = false;
	
	// ==========================================================
	// Constructors
	// ==========================================================

	/**
	 * Create a FIFO queue with a limit of 1 element as the maximum capacity.
	 */
	public OrderedQueue() {
	}
	
	/**
	 * Create a FIFO queue with the number of capacity
	 * @param capacityLimit
	 */
	public OrderedQueue(int capacityLimit) {
		this.capacityLimit = capacityLimit;
	}
	
	// ==========================================================
	// Methods
	// ==========================================================

	/**
	 * Add an element at the back of the queue.
	 * The DUMMY_LAST_ELEMENT is always added, even when finished is set, unless the queue is cancelled.
	 * @param element
	 */
	public void add(QueueElement element) throws Exception {
		int waitedMs = 0;
		while (!cancelled) {
			boolean added = false;
			// The end marker bypasses order, capacity and the finished flag; it sets
			// lastAddedIndex to the marker's own index.
			if (element == QueueElement.DUMMY_LAST_ELEMENT) { // can always add dummy (even when otherwise finished!)
				queue.add(element);
				lastAddedIndex = element.index;
				added = true;	
			} else if (!finished && element.index == lastAddedIndex + 1 && hasFreeCapacity()) {
				queue.add(element);
				lastAddedIndex = element.index;
				added = true;	
			}
			// Once finished, an out-of-order or over-capacity element is dropped silently instead
			// of waiting.
			if (added || finished) {
				//If we're in a state after which we can never retry to add again, just return...
				break;
			}
			//If above failed the index of the new element does not follow the last added index
			//or the queue currently has no free capacity. We need to wait until the queue has
			//been cleared to add the next element to the correct position...
			if (!ThreadTools.sleep(WAIT_ADD_MS)) {
				// Sleep returned false: interruption or global ThreadTools termination cancels the
				// whole queue and drops its contents.
				cancelled = true;
				clear();
				throw new InterruptedException();
			}
			//cap wait needed
			waitedMs += WAIT_ADD_MS;
			// Counts only sleep time: 1_000_000 ms over 4 ms steps is 250,000 retries, about 17
			// minutes or more before giving up.
			if (waitedMs > 1_000_000) {
				throw new TimeoutException("could not add element to queue");
			}
		}
		// A cancel while waiting makes add return normally, without the element, after emptying
		// the queue.
		if (cancelled) {
			clear();
		}
	}
	
	public void addSilent(QueueElement element) {
		try {
			// Timeouts, interrupts and cancellation all look like a normal return here; the
			// element may not have been added.
			this.add(element);
		} catch (Exception e) {
			//ignore error and just return
		}

	}
	
	public void cancel() {
		cancelled = true;
	}

	public void clear() {
		queue.clear();
	}

	public void finishedAdding() {
		try {
			// add a dummy element as tail -> does not contain anything 
			//and will be swallowed by QueueProcessor
			add(QueueElement.DUMMY_LAST_ELEMENT);
		} catch (Exception e) {
			// Even when adding the marker fails, the finally block below still marks the queue
			// finished.
			return;
		} finally {
			finished = true;
		}
	}
	
	public boolean hasFreeCapacity() {
		// Because of the <= comparison, one element more than the limit fits: with limit 1 the
		// queue can hold 2 elements.
		if (queue.size() <= capacityLimit || capacityLimit < 0) {
			return true;
		} else {
			return false;	
		}
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public boolean isFinished() {
		return this.finished;
	}
	
	public QueueElement peek() {
		return queue.peek();
	}

	public QueueElement poll() {
		return queue.poll();
	}
	
	public void setCapacityLimit(int limit) {
		this.capacityLimit = limit;
	}

	public int size() {
		return queue.size();
	}
	
	public void waitTillCanAdd() throws Exception {
		int waitedMs = 0;
		// Returns right away once cancelled or finished, so callers must check those flags again
		// before adding.
		while (!cancelled && !hasFreeCapacity() && !finished) {
			if (!ThreadTools.sleep(WAIT_ADD_MS)) {
				cancelled = true;
				clear();
				throw new InterruptedException();
			}
			//cap wait needed
			waitedMs += WAIT_ADD_MS;
			if (waitedMs > 1_000_000) {
				throw new TimeoutException("could not add element to queue");
			}
		}
	}
	
	/**
	 * Create an unlimited ordered queue with the elements from source and put DUMMY_LAST_ELEMENT last
	 * @param source
	 * @return
	 */
	public static OrderedQueue createQueue(List<? extends Object> source) {
		// Unbounded, so the adds below never wait; indices start at 0 to follow lastAddedIndex -1.
		OrderedQueue queue = new OrderedQueue(-1);
		int index = 0;
		for (Object data : source) {
			queue.addSilent(new QueueElement(index++, data));
		}
		queue.finishedAdding();
		return queue;	
	}
	


}
