/*
 * Builds three-stage pipelines from Stage, a QueueProcessor that runs a given function on a fixed
 * number of threads, and checks output order, cancelling and fault handling. build chains source,
 * middle and sink into a PipelineProcessor and counts down a latch of three as each stage
 * finishes. The source emits all of its elements inside one process call. The middle forwards each
 * element after a random delay on four threads, and the sink records the elements. Each test works
 * on its own instance, so these fields are never shared between pipelines.
 */
package org.op.tools.threading.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.Test;

/**
 * Pipelines built as VideoAnalyzer builds them: a source stage without in queue, stages chained
 * by PipelineProcessor.setProcessors, started with begin.
 */
public class QueueProcessorTest {

	/** A stage running work on the given number of threads, as the frame stages do. */
	static class Stage extends QueueProcessor {
		private final int threads;
		private final Function<QueueElement, Throwable> work;
		boolean ignoreFaults = false;

		Stage(int threads, Function<QueueElement, Throwable> work) {
			super(null);
			this.threads = threads;
			this.work = work;
			// The stage's semaphore gets as many permits as the stage has threads.
			sema = new Semaphore(threads);
		}

		@Override
		protected Throwable process(QueueElement element) {
			return work.apply(element);
		}

		@Override
		protected String getThreadPoolName() {
			// Adding hashCode gives each stage a distinct pool name.
			return "QueueProcessorTest" + hashCode();
		}

		@Override
		protected void finishProcessing() {
		}

		@Override
		protected int getNrOfThreads() {
			return threads;
		}

		@Override
		protected boolean isThrowExceptionOnFaultyProcess() {
			// When ignoreFaults is set, a Throwable returned by process does not cancel the
			// pipeline, as the last test shows.
			return !ignoreFaults;
		}
	}

	private final AtomicInteger sourceCalls = new AtomicInteger();
	private final List<Object> collected = Collections.synchronizedList(new ArrayList<>());
	private Stage source;
	private Stage middle;
	private Stage sink;
	private final PipelineProcessor pipeline = new PipelineProcessor();
	/**
	 * Counted down once per stage by observersFinished, so await returns only after all three
	 * stages are done.
	 */
	private final CountDownLatch finished = new CountDownLatch(3);
	private final Exception bad = new Exception("bad frame");
	/**
	 * -1 matches no index, so the sink reports no fault unless a test sets one.
	 */
	private int sinkFaultIndex = -1;

	/** source emits count elements (forever if count < 0); middle runs fn on 4 threads; sink collects */
	private void build(final int count, Function<QueueElement, Throwable> middleWork) {
		source = new Stage(1, e -> {
			sourceCalls.incrementAndGet();
			// When count is negative, the loop runs until the pipeline is cancelled or
			// addToOutQueue returns false.
			for (int i = 0; (count < 0 || i < count) && !pipeline.isCancelled(); i++) {
				if (!source.addToOutQueue(new QueueElement(i, i))) {
					break;
				}
			}
			return null;
		});
		middle = new Stage(4, middleWork);
		sink = new Stage(1, e -> {
			collected.add(e.getElement());
			return e.getIndex() == sinkFaultIndex ? bad : null;
		});
		for (Stage s : Arrays.asList(source, middle, sink)) {
			s.observersFinished.add(finished::countDown);
		}
		pipeline.setProcessors(new ArrayList<QueueProcessor>(Arrays.asList(source, middle, sink)));
	}

	/**
	 * Sleeping 0 to 4 ms makes the four middle threads finish out of order. An interruption is
	 * returned as the fault for that element.
	 */
	private Throwable forwardAfterRandomDelay(QueueElement e) {
		try {
			Thread.sleep((long) (Math.random() * 5));
		} catch (InterruptedException ex) {
			return ex;
		}
		middle.addToOutQueue(e);
		return null;
	}

	@Test
	public void testSourceRunsOnceAndOutputKeepsOrderAcrossThreads() throws Exception {
		build(60, this::forwardAfterRandomDelay);
		pipeline.begin();

		assertTrue(finished.await(20, TimeUnit.SECONDS));
		// The source's process ran only once even though it emitted 60 elements.
		assertEquals(1, sourceCalls.get());
		List<Object> expected = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			expected.add(i);
		}
		// The sink gets 0 to 59 in order despite the random delays, so the stages restore input
		// order.
		assertEquals(expected, collected);
		assertEquals(60, sink.progressCounter);
		assertTrue(sink.getOutQueue().isFinished());
	}

	@Test
	public void testCancelStopsEndlessSourceAndStillFinishes() throws Exception {
		// The test waits until the middle stage has started five elements, so the cancel hits a
		// running pipeline.
		final CountDownLatch started = new CountDownLatch(5);
		build(-1, e -> {
			started.countDown();
			return forwardAfterRandomDelay(e);
		});
		pipeline.begin();
		assertTrue(started.await(20, TimeUnit.SECONDS));

		pipeline.cancel();

		assertTrue(finished.await(20, TimeUnit.SECONDS));
		assertTrue(source.isCancelled() && middle.isCancelled() && sink.isCancelled());
		int count = collected.size();
		Thread.sleep(50);
		// After all stages finish, no further element reaches the sink within 50 ms.
		assertEquals(count, collected.size());
	}

	@Test
	public void testFaultCancelsPipelineWithCauseUnlessIgnored() throws Exception {
		final List<Exception> causes = Collections.synchronizedList(new ArrayList<>());
		pipeline.observersCancelCause.add(causes::add);
		// The middle stage fails on index 3 and forwards every other element.
		build(-1, e -> e.getIndex() == 3 ? bad : forwardAfterRandomDelay(e));
		pipeline.begin();

		assertTrue(finished.await(20, TimeUnit.SECONDS));
		assertTrue(pipeline.isCancelled());
		assertNotNull(causes.isEmpty() ? null : causes.get(0));
		// The cancel cause is a QueueProcessException whose cause field holds the very Throwable
		// that process returned.
		assertSame(bad, ((QueueProcessException) causes.get(0)).cause);
		// Because output keeps its order, neither the failed 3 nor the 4 that follows it reaches
		// the sink.
		assertTrue(!collected.contains(3) && !collected.contains(4));

		// a last stage that ignores its faults, as the writer may, goes on
		QueueProcessorTest other = new QueueProcessorTest();
		other.sinkFaultIndex = 3;
		other.build(10, other::forwardAfterRandomDelay);
		other.sink.ignoreFaults = true;
		other.pipeline.begin();
		assertTrue(other.finished.await(20, TimeUnit.SECONDS));
		assertTrue(!other.pipeline.isCancelled());
		// All 10 elements are collected, including index 3, because the sink records each element
		// before it returns the fault.
		assertEquals(10, other.collected.size());
	}
}
