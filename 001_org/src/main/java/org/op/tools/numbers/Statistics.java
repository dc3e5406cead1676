package org.op.tools.numbers;

import java.util.Arrays;

/**
 * Mean, median and standard deviation of a set of values.
 */
public class Statistics {

	private final double[] values;

	public Statistics(double[] values) {
		// Copied, so later changes to the caller's array don't alter the results.
		this.values = values.clone();
	}

	public Statistics(Double[] values) {
		this.values = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			// A null element throws NullPointerException on unboxing.
			this.values[i] = values[i];
		}
	}

	public double getMean() {
		double sum = 0;
		for (double v : values) {
			sum += v;
		}
		// No values gives NaN, as 0.0 / 0 is NaN.
		return sum / values.length;
	}

	/**
	 * NaN for no values, like the mean.
	 */
	public double getMedian() {
		if (values.length == 0) {
			return Double.NaN;
		}
		double[] sorted = values.clone();
		Arrays.sort(sorted);
		int mid = sorted.length / 2;
		// An even count takes the mean of the two middle values, e.g. {1, 2, 4, 9} gives (2 + 4) /
		// 2 = 3.
		return sorted.length % 2 == 1 ? sorted[mid] : (sorted[mid - 1] + sorted[mid]) / 2.0;
	}

	/**
	 * The population standard deviation.
	 */
	public double getStdDev() {
		double mean = getMean();
		double sum = 0;
		for (double v : values) {
			sum += (v - mean) * (v - mean);
		}
		// Divides by n, not n - 1.
		return Math.sqrt(sum / values.length);
	}
}
