package org.op.tools.threading;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.op.tools.logging.Logger;

/**
 * Helpers for starting and terminating external processes.
 */
public class ProcessTools {

	// --------------------- List of all spawned processes --------------------

	private static final ArrayList<Process> processes = new ArrayList<>();

	/**
	 * Starts the give ProcessBuilder and adds on success the resulting
	 * {@link Process} to a list of cached processes.
	 * 
	 * @param pb
	 * @return The {@link Process} object associated with pb or null on error
	 */
	public synchronized static Process start(ProcessBuilder pb) {
		// Any start failure is logged and turned into a null return, so callers must check for
		// null.
		try {
			Process p = pb.start();
			// The list only grows; finished processes stay referenced until the JVM exits.
			processes.add(p);
			return p;
		} catch (Exception e) {
			Logger.getLogger().log(e);
			return null;
		}
	}

	/**
	 * Forcibly terminates all currently cached processes.<br>
	 * NOTE: Processes are not removed from the list.
	 */
	public synchronized static void terminateForcibly() {
		// Destroying an already exited process is harmless, so repeated calls are fine.
		for (Process p : processes) {
			if (p != null) {
				try {
					p.destroyForcibly();
				} catch (Exception e) {
					Logger.getLogger().log(e);
				}
			}
		}
	}

	/**
	 * Safely terminate given process by closing all specified in- and output
	 * streams and sending destroy to the process itself. If the process is still
	 * alive one second later, {@link Process#destroyForcibly()} is executed.<br>
	 * Errors while closing the streams are ignored, errors while terminating the
	 * process are logged by {@link Logger}.<br>
	 * Closing the streams and terminating the process each run with the given
	 * timeout.
	 * 
	 * @param inputStream   InputStream or null to skip
	 * @param outputStream  OutputStream or null to skip
	 * @param errorStream   InputStream for ErrorStream or null to skip
	 * @param p             {@link Process} to terminate or null to skip
	 * @param timeWaitAfter Timeout in ms for each of the two steps
	 */
	public static void terminateSafely(final InputStream inputStream, final OutputStream outputStream,
			final InputStream errorStream, final Process p, final int timeWaitAfter) {
		// no reader/writer -> do not start thread
		if (inputStream != null || outputStream != null || errorStream != null) {
			// Stream cleanup runs on the shared pool and the caller blocks at most timeWaitAfter
			// ms; a timeout is swallowed, leaving the cleanup running in the background.
			ThreadTools.executeTimeoutSafely(new Runnable() {
				@Override
				public final void run() {
					try {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (Throwable e) {
								// ignore error, we will try to destroy the process below
							}
						}
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (Throwable e) {
								// ignore error, we will try to destroy the process below
							}
						}
						// Draining to end of stream can block until the process exits or closes
						// stderr, which the timeout above bounds.
						if (errorStream != null) {
							// close the stream only after we consumed all of its output
							while (errorStream.read() >= 0) {
							}
							errorStream.close();
						}
					} catch (Exception e) {
						// ignore errors during cleanup
					}
				}
			}, timeWaitAfter);
		}
		// no process to terminate -> skip
		if (p != null) {
			// Runs only after the stream step returned or timed out, so the worst-case caller wait
			// is about two times timeWaitAfter.
			ThreadTools.executeTimeoutSafely(new Runnable() {
				@Override
				public final void run() {
					try {
						// send destroy command to process
						p.destroy();
						// give it a second to terminate itself cleanly
						p.waitFor(1, TimeUnit.SECONDS);
						// if not properly terminated after one second -> forcibly terminate
						if (p.isAlive()) {
							// Only reached after the one-second grace period; if timeWaitAfter is
							// under 1000 ms the caller may return before this runs.
							p.destroyForcibly();
						}
					} catch (Exception e) {
						Logger.getLogger().log("doTerminateSafely(Process): " + e.getMessage());
					}
				}
			}, timeWaitAfter);
		}
	}

}
