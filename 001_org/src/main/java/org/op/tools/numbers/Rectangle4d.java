/*
 * A mutable rectangle whose position and size are public double fields.
 */
package org.op.tools.numbers;

/**
 * A rectangle with double position and size.
 */
public class Rectangle4d implements Cloneable {

	public double x;
	public double y;
	public double w;
	public double h;

	public Rectangle4d(double x, double y, double w, double h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/**
	 * Copies through the constructor, so no CloneNotSupportedException can arise.
	 */
	@Override
	public Rectangle4d clone() {
		return new Rectangle4d(x, y, w, h);
	}
}
