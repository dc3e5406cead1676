/*
 * Mat subclass whose five constructors each pass their arguments straight to the matching Mat
 * constructor, adding no fields or behaviour of its own.
 */
package org.op.opencv;

import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;

/**
 * The Mat type that the CvTools factories return.
 */
public class JMat extends Mat {

	public JMat() {
		super();
	}

	public JMat(int rows, int cols, int type) {
		super(rows, cols, type);
	}

	public JMat(int rows, int cols, int type, Scalar s) {
		super(rows, cols, type, s);
	}

	public JMat(Size size, int type) {
		super(size, type);
	}

	public JMat(Size size, int type, Scalar s) {
		super(size, type, s);
	}
}
