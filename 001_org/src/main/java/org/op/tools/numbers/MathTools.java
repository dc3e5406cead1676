package org.op.tools.numbers;

/**
 * Number helpers.
 */
public class MathTools {

	/**
	 * Tolerance of {@link #equals(double, double)}.
	 */
	public static final double EPSILON = 1e-6;

	public static int clamp(int value, int min, int max) {
		// If min is greater than max, the result is always min.
		return Math.max(min, Math.min(max, value));
	}

	public static long clamp(long value, long min, long max) {
		return Math.max(min, Math.min(max, value));
	}

	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	public static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * True when the two values differ by less than {@link #EPSILON}.
	 */
	public static boolean equals(double a, double b) {
		// The difference must be strictly below EPSILON: 1.0 and 1.0000005 are equal, 1.0 and
		// 1.000002 are not.
		return Math.abs(a - b) < EPSILON;
	}

	/**
	 * The value rounded down to a multiple of multiple: (1918, 8) gives 1912.
	 */
	public static int getAsMultipleOf(int value, int multiple) {
		// Integer division truncates toward zero, so negatives round up: (-5, 4) gives -4. A
		// multiple of 0 throws ArithmeticException.
		return value / multiple * multiple;
	}
}
