package org.op.video.analyzer;

import java.io.Serializable;

/**
 * histogram levels as fractions of the full range (0..1); mid lies halfway between min and max
 */
public class MinMax implements Serializable
{
	private static final long serialVersionUID = 1L;

	public double min;
	public double mid;
	public double max;

	/**
	 * @param low lowest histogram bin (0..255)
	 * @param high highest histogram bin (0..255)
	 */
	public MinMax(int low, int high)
	{
		this.min = low / 255.0;
		this.max = high / 255.0;
		// e.g. bins 16 and 235 give min 0.063, max 0.922 and mid 0.492.
		this.mid = (this.min + this.max) / 2;
	}
}
