/*
 * Drains an ordered queue by counting and printing each element it is handed, keeping nothing; it
 * asks for one thread and prints a closing line in finishProcessing.
 */
package org.op.tools.threading.pipeline;

public class QueueCleaner extends QueueProcessor {

	
	/**
	 * Nothing in this class resets it, so the count keeps growing across runs.
	 */
	private int processedCount = 0;
	
	/**
	 * @param inQueue
	 */
	public QueueCleaner(OrderedQueue inQueue) {
		super(inQueue);
	}

	@Override
    protected Throwable process(QueueElement element)  {
		processedCount++;
		System.out.println("clearing 1 elem from queue, processed " + processedCount);
		return null;
	}

	@Override
	protected String getThreadPoolName() {
		return "QueueCleaner";
	}

	@Override
	protected void finishProcessing() {
		System.out.println("done clearing queue");
	}


	@Override
	protected int getNrOfThreads() {
		return 1;
	}

}
