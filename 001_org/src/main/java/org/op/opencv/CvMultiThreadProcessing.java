package org.op.opencv;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.opencv.core.Mat;

/**
 * Splits a Mat into column slices, one per processor, and processes them in parallel.
 */
public class CvMultiThreadProcessing {

	/**
	 * Returns when every slice is processed; an exception of a slice is thrown here.
	 */
	public void processMultiThreadByColumns(final Mat mat, final ICvMultiThreadProcessable processable) throws InterruptedException, ExecutionException {
		int cols = mat.cols();
		// Never more threads than columns, and at least one: 8 processors and 3 columns give 3
		// slices.
		int threads = Math.max(1, Math.min(Runtime.getRuntime().availableProcessors(), cols));
		ExecutorService pool = Executors.newFixedThreadPool(threads, r -> new Thread(r, processable.getId()));
		try {
			List<Callable<Void>> slices = new ArrayList<>();
			for (int i = 0; i < threads; i++) {
				// Integer bounds split the columns without gap or overlap: 10 columns over 4
				// threads give 0-2, 2-5, 5-7 and 7-10, end exclusive.
				final int from = cols * i / threads;
				final int to = cols * (i + 1) / threads;
				slices.add(() -> {
					processable.process(mat, from, to);
					return null;
				});
			}
			for (Future<Void> f : pool.invokeAll(slices)) {
				// invokeAll has already waited for all slices. get rethrows a slice's exception as
				// ExecutionException.
				f.get();
			}
		} finally {
			// In finally, so the pool's threads end even when a slice fails.
			pool.shutdown();
		}
	}
}
