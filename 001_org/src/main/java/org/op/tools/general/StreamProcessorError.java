package org.op.tools.general;

import java.io.InputStream;

/**
 * A thread that consumes a process's output stream, so that the process never blocks on a full
 * pipe; subclasses read and interpret the lines in {@link #process()}.
 */
public abstract class StreamProcessorError extends Thread {

	protected final InputStream is;

	/**
	 * Names the stream in log output and checks.
	 */
	protected final String processId;

	/**
	 * Reading starts only once the thread is started.
	 */
	public StreamProcessorError(InputStream is, String processId) {
		this.is = is;
		this.processId = processId;
	}

	protected abstract void process();

	@Override
	public void run() {
		// The thread ends when process returns.
		process();
	}
}
