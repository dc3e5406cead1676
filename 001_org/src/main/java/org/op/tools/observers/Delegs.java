/*
 * Groups callback interfaces for use as lambda targets; each has one invoke method whose
 * parameters carry the callback's values, and classes such as QueueProcessor keep lists of them
 * and call each in turn.
 */
package org.op.tools.observers;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Single-method observer interfaces, one per kind of callback.
 */
public class Delegs {

	public interface VoidObserver {
		void invoke();
	}

	public interface BooleanObserver {
		void invoke(boolean value);
	}

	public interface IntObserver {
		void invoke(int value);
	}

	public interface IntIntObserver {
		void invoke(int value1, int value2);
	}

	public interface IntDoubleObserver {
		void invoke(int value1, double value2);
	}

	public interface DoubleObserver {
		void invoke(double value);
	}

	public interface DoubleDoubleObserver {
		void invoke(double value1, double value2);
	}

	public interface StringObserver {
		void invoke(String value);
	}

	public interface ObjectObserver {
		void invoke(Object value);
	}

	public interface ExceptionObserver {
		void invoke(Exception e);
	}

	/**
	 * Receives the client and the request that produced the response, together with the received
	 * content as a string.
	 */
	public interface HttpResponseReceivedObserver {
		void invoke(DefaultHttpClient client, HttpRequestBase request, String content);
	}
}
