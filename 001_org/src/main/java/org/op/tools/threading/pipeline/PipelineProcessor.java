package org.op.tools.threading.pipeline;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.observers.Delegs;

/**
 * @description   Pipeline processor class to process multiple stages in a separate threads.<br>
 * 				  To add all the work threads for processing the queues pass a corresponding {@link QueueProcessor}
 *                list to {@link #setProcessors}. To start all work threads call {@link #begin}.<br>
 *                To cancel all registered processors call {@link #cancel()}.<br>
 *                When a processor reports an exception, the whole pipeline is cancelled and the
 *                observers in {@link #observersCancelCause} are notified with that exception.
 */
public class PipelineProcessor {

	// ==========================================================
	// Fields
	// ==========================================================

	public final ArrayList<Delegs.ExceptionObserver> observersCancelCause =  new ArrayList<Delegs.ExceptionObserver>();
	
	private List<QueueProcessor> processors = new ArrayList<QueueProcessor>();
	private boolean cancelled = false;
	
	// ==========================================================
	// Constructors
	// ==========================================================

	public PipelineProcessor() {
		
	}
	
	// ==========================================================
	// Methods
	// ==========================================================
	
	public void begin() {
		cancelled = false;
		// add an exception observer to every processor to trigger cancellation of 
		// the whole pipeline when one processor bails!
		Delegs.ExceptionObserver cancelObserver = new Delegs.ExceptionObserver() {
			@Override
			public void invoke(Exception e) {
				cancel(e);
			}
		};
		// Start processors in list order
		for (QueueProcessor pro : processors) {
			// Each processor is wired to this pipeline before it starts, so a failure in an early
			// stage can cancel later ones.
			pro.setPipeline(this);
			// A new observer is added on every begin() call, so repeated begins stack up duplicate
			// cancel observers.
			pro.observersException.add(cancelObserver);
			pro.begin();
		}
	}

	public void cancel() {
		cancel(null);
	}

	/**
	 * 
	 * @param exception Optional (may be null) cause, if triggered by exception that occurred during processing.
	 */
	public void cancel(Exception exception) {
		// The flag is set before the processors are told, so isCancelled() is already true while
		// they stop.
		cancelled = true;
		for (QueueProcessor processor : processors) {
			processor.cancel(exception);
		}
		// Observers are notified only when there is a cause; a plain cancel() notifies nobody.
		triggerCancelCause(exception);
	}


	public boolean isCancelled() {
		return cancelled;
	}
	
	
	/**
	 * Applies only to processors set at call time; call this after setProcessors.
	 */
	public void setExceptionObserver(Delegs.ExceptionObserver observer) {
		// set the exception observer on all queue processors
		for (QueueProcessor processor : processors) {
			processor.observersException.add(observer);
		}
	}
	
	/**
	 * Set the processors for this pipeline and link them all together queue by queue.
	 * @param processors
	 */
	public void setProcessors(List<QueueProcessor> processors) {
		// The list is kept as given, not copied; later changes by the caller affect this pipeline.
		this.processors = processors;
		for (int i = 1; i < processors.size(); i++) {
			// Chains stage i to read what stage i-1 writes; the first processor keeps the input
			// queue it was built with.
			processors.get(i).setInQueue(processors.get(i - 1).getOutQueue());
		}
	}

	public void triggerCancelCause(Exception exception) {
		if (exception != null) {
			for (Delegs.ExceptionObserver observer : observersCancelCause) {
				observer.invoke(exception);
			}
		}
	}
}
