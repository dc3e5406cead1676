/*
 * Immutable rigid 2D motion made of a translation x,y and a rotation angle in radians. getMat
 * turns it into a 2x3 affine matrix [cos -sin x; sin cos y]. concat lifts two of these to 3x3
 * homogeneous matrices, multiplies them and reads x, y and the angle back. The clamping
 * constructors bound each component by the magnitude of the matching component of a maximum.
 */
package org.op.opencv.track;

import java.io.Serializable;

import org.op.opencv.CvTools;
import org.op.tools.misc.StringTools;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Trans2D implements Serializable {
	private static final long serialVersionUID = 2424710312807258309L;

	/**
	 * Combines two transformations to one.
	 */
	public static Trans2D concat(Trans2D t1, Trans2D t2) {
		// getMat allocates new mats on each call, so these are released before returning.
		Mat aa = t1.getMat();
		Mat bb = t2.getMat();
		
		Mat a = CvTools.createMat(3, 3, CvType.CV_64F);
		Mat b = CvTools.createMat(3, 3, CvType.CV_64F);
		Mat aaa = CvTools.createMat();
		Mat bbb = CvTools.createMat();
		Mat c = CvTools.createMat(3, 3, CvType.CV_64F);
		
		aa.convertTo(aaa, CvType.CV_64F);
		bb.convertTo(bbb, CvType.CV_64F);
		
		aaa.row(0).copyTo(a.row(0));
		aaa.row(1).copyTo(a.row(1));
		bbb.row(1).copyTo(b.row(1));
		bbb.row(0).copyTo(b.row(0));
		// A 1 in the bottom-right corner turns each 2x3 affine matrix into a 3x3 homogeneous one.
		a.put(2, 2, 1.0);
		b.put(2, 2, 1.0);
		
		
		// Computes c = a*b, which applies t2 first and then t1. For example, t1 = rotation by pi/2
		// and t2 = translation (1,0) give x=0, y=1, angle pi/2.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				double sum=0;
				for (int k = 0; k < 3; k++) {
					double val_ab = a.get(i, k)[0] * b.get(k, j)[0];
					sum += val_ab;
				}
				c.put(i,j, sum);
			}
		}
		
		double x = c.get(0, 2)[0];
		double y = c.get(1, 2)[0];
		// atan2 returns the angle in [-pi, pi], so angles that add up to more than pi wrap around.
		double alpha = Math.atan2(c.get(1, 0)[0], c.get(0, 0)[0]);
		
		
		CvTools.release(aa);
		CvTools.release(bb);
		CvTools.release(a);
		CvTools.release(b);
		CvTools.release(aaa);
		CvTools.release(bbb);
		CvTools.release(c);
		
		
		return new Trans2D(x, y, alpha);
	}
	
	
	private final double x;
	private final double y;
	private final double angle;
	
	
	public Trans2D(double x, double y, double angle) {
		this.x = x;
		this.y = y;
		this.angle = angle;
	}
	
	
	/**
	 * A null maximum keeps the given values unchanged.
	 */
	public Trans2D(double x, double y, double angle, Trans2D maximum) {
		if (maximum != null) {
			this.x = clamp(x, maximum.getX());
			this.y = clamp(y, maximum.getY());
			this.angle = clamp(angle, maximum.getA());
		} else {
			this.x = x;
			this.y = y;
			this.angle = angle;
		}
	}
	
	
	public Trans2D(Trans2D actual, Trans2D maximum) {
		if (maximum != null) {
			this.x = clamp(actual.getX(), maximum.getX());
			this.y = clamp(actual.getY(), maximum.getY());
			this.angle = clamp(actual.getA(), maximum.getA());
		} else {
			this.x = actual.getX();
			this.y = actual.getY();
			this.angle = actual.getA();
		}
	}
	
	
	/**
	 * Limits actual to the range [-|max|, |max|]; for example, clamp(-7, 5) = -5 and clamp(3, -5)
	 * = 3.
	 */
	private static double clamp(double actual, double max) {
		double absMax = Math.abs(max);
		if (actual > 0) {
			if (actual > absMax) {
				return absMax;
			}
		} else if (actual < 0) {
			if (actual < -absMax) {
				return -absMax;
			}
		}
		return actual;
	}
	
	
	public double getA() {
		return this.angle;
	}
	
	
	/**
	 * Each call returns a new 2x3 CV_64F mat.
	 */
	public Mat getMat() {
		double cosA = Math.cos(this.angle);
		double sinA = Math.sin(this.angle);
		Mat M = CvTools.createMat(2, 3, CvType.CV_64F);
		M.put(0, 0, cosA);
		M.put(0, 1, -sinA);
		M.put(1, 0, sinA);
		M.put(1, 1, cosA);
		M.put(0, 2, this.x);
		M.put(1, 2, this.y);
		
		return M;
	}
	
	
	public double getTranslationLength() {
		return Math.sqrt(this.x*this.x + this.y*this.y);
	}
	
	
	public double getX() {
		return this.x;
	}
	
	
	public double getY() {
		return this.y;
	}
	
	
	/**
	 * Negates each component separately; for example, (3, -1, 0.2) becomes (-3, 1, -0.2).
	 */
	public Trans2D inv() {
		return new Trans2D(-this.getX(), -this.getY(), -this.getA());
	}
	
	
	/**
	 * Keeps only the rotation.
	 */
	public Trans2D rot() {
		return new Trans2D(0, 0, this.getA());
	}
	
	
	@Override
	public String toString() {
		return new StringBuilder()
			.append("Transformation2D: X=").append(StringTools.toString(this.x, 3))
			.append(", Y=").append(StringTools.toString(this.y, 3))
			.append(", A=").append(StringTools.toString(this.angle, 3))
			.toString();
	}
	
	
	public Trans2D trans() {
		return new Trans2D(this.getX(), this.getY(), 0);
	}
	
}
