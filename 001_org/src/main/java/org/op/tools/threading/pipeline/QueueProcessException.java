package org.op.tools.threading.pipeline;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Wraps a processor failure together with the processor that raised it.
 */
public class QueueProcessException extends Exception {
	
	private static final long serialVersionUID = -1792421814877285406L;
	
	public final QueueProcessor sender;
	
	/**
	 * Hides Throwable's own cause, so getCause() does not return this value; use the field.
	 */
	public final Throwable cause;

	
	/**
	 * Instansiate a queue processing exception (which may contain a reference to the exception that
	 * has really occured and was wrapped in this exception).
	 * @param sender The processor that raised this exception
	 * @param throwable The original exception (may be null), the cause
	 */
	public QueueProcessException(QueueProcessor sender, Throwable throwable) {
		this.sender = sender;
		this.cause = throwable;
	}
	
	/**
	 * Get the message including the wrapped exception's message, or if there is none the exception's original.
	 */
	@Override
	public String getMessage() {
		if (cause != null) {
			// No message is passed to the superclass constructor, so this text starts with
			// "QE:null".
			return "QE:" + super.getMessage() + ", CAUSED BY " + cause.getMessage();
		} else {
			return super.getMessage();
		}
	}
	
	/**
	 * Print stacktrace for wrapping exception and wrapped exception.
	 */
	@Override
	public void printStackTrace() {
		super.printStackTrace();
		if (cause != null) {
			// Goes to the default error stream, as the no-argument Throwable variant does.
			cause.printStackTrace();
		}
	}
	
	/**
	 * Print stacktrace for wrapping exception and wrapped exception.
	 */
	@Override
	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);
		if (cause != null) {
			s.append("\n\nCAUSED BY:\n\n");
			// Each trace is printed in full, one after the other, rather than as a "Caused by"
			// chain.
			cause.printStackTrace(s);
		}
	}
	
	/**
	 * Print stacktrace for wrapping exception and wrapped exception.
	 */
	@Override
	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);
		if (cause != null) {
			s.append("\n\nCAUSED BY:\n\n");
			cause.printStackTrace(s);
		}
	}
}
