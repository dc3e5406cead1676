package org.op.tools.general;

/**
 * Fault injection for testing error paths: with the given probability a call fails. The calls
 * without a probability, and a probability of 0, never fail.
 */
public class RandomError {

	public static void exception() {
		exception(0.0);
	}

	/**
	 * Throws a RuntimeException with probability p (0..1).
	 */
	public static void exception(double p) {
		// Math.random() is at least 0 and below 1, so p = 0 never throws and p = 1 always does.
		if (Math.random() < p) {
			throw new RuntimeException("RandomError: injected exception");
		}
	}

	public static Object makeNull(Object o) {
		return makeNull(o, 0.0);
	}

	/**
	 * Returns null with probability p (0..1), otherwise o.
	 */
	public static Object makeNull(Object o, double p) {
		return Math.random() < p ? null : o;
	}
}
