package org.op.video.filter;

import java.awt.Rectangle;

import org.op.opencv.track.Trans2D;
import org.op.video.job.jobparts.JobPart;

public abstract class FilterTrans2D extends FilterBase {
	public FilterTrans2D(JobPart jobPart) {
		super(jobPart);
	}
	
	public Rectangle calcRect(double orgWidth, double orgHeight, Trans2D t, boolean addConstraints) {
		Rectangle cropRect = null;
		if (addConstraints) {
			// The rotation is folded into 0..180 degrees; -30 degrees becomes 150, then the mirror
			// step below turns it into 30.
			double angle180 = (t.getA() * 180 / Math.PI) % 180;
			if (angle180 < 0) {
				angle180 = (angle180 + 360) % 180;
			}
			// After the modulo, angle180 can never be 180; that test is always false.
			if ((angle180 == 0) || (angle180 == 180)) {
				// no rotation angle, we take the original frame size!
				cropRect = new Rectangle(0, 0, (int) orgWidth, (int) orgHeight);
			} else if (angle180 == 90) {
				// only have to flip w/h
				double ratio = orgWidth / orgHeight;
				if (orgHeight < orgWidth) {
					cropRect = new Rectangle(0, 0, (int) orgHeight, (int) (orgHeight / ratio));
				} else {
					cropRect = new Rectangle(0, 0, (int) (ratio * orgWidth), (int) orgWidth);
				}
			} else {
				// calculate the rect...
				if (angle180 > 90) {
					// Angles past 90 are mirrored, since 120 and 60 degrees need the same crop.
					angle180 = 90 - (angle180 - 90);
				}
				double angle90 = angle180;
				// has rotation angle, we take the biggest possible rectangle of the original frame size!
				double alpha = Math.toRadians(angle90);
				
				// get width/height of the rectangle rotated
				double cos = Math.cos(alpha);
				double sin = Math.sin(alpha);
				double t2 = Math.tan(alpha);
				double w1 = cos * orgWidth + sin * orgHeight;
				double h1 = sin * orgWidth + cos * orgHeight;
				
				// w1 is the width of the rotated frame's bounding box; w is what remains after
				// taking away the height's share.
				double w = w1 - sin * orgHeight;
				
				double cx = w1 / 2, cy = h1 / 2;
				double alpha2 = Math.atan(orgHeight / orgWidth);
				double alpha3 = Math.atan(orgWidth / orgHeight);
				double t3 = Math.tan(alpha2);
				double t4 = Math.tan(alpha3);
				
				double cx1 = cx + cy / t3;
				double cx2 = cx + cy * t3;
				double r1 = sin * orgWidth / w;
				double b1 = t2 * -(sin * orgHeight);
				// These are intersections of the frame diagonals, through the bounding box center,
				// with a rotated edge; the nearer one limits the crop.
				double px = (t3 * cx1 - b1) / (r1 - (-orgHeight / orgWidth));
				double py = r1 * px + b1;
				double cx3 = (t4 * cx2 - b1) / (r1 - (-orgWidth / orgHeight));
				double cy3 = r1 * cx3 + b1;
				
				double cx0 = Math.abs(cx - px);
				double cy0 = Math.abs(cy - py);
				
				double cx31 = Math.abs(cx - cx3);
				double cy31 = Math.abs(cy - cy3);
				
				Rectangle cropRect1 = new Rectangle((int) Math.round(cx - cx0), (int) Math.round(cy - cy0), (int) Math.round(2 * cx0), (int) Math.round(2 * cy0));
				Rectangle cropRect2 = new Rectangle((int) Math.round(cx - cx31), (int) Math.round(cy - cy31), (int) Math.round(2 * cx31), (int) Math.round(2 * cy31));
				
				// The crop with the larger half-width is taken from the two diagonal candidates.
				cropRect = (cx0 > cx31) ? cropRect1 : cropRect2;
			}
			
		} else {
			double a1 = t.getA();
			boolean wider = orgWidth >= orgHeight;
			double width = Math.max(orgWidth, orgHeight);
			double height = Math.min(orgWidth, orgHeight);
			double La = height;
			
			// get sine and cosine of the angle
			double sinA = Math.abs(Math.sin(a1));
			double cosA = Math.abs(Math.cos(a1));
			
			double wr, hr;
			
			// The crop is limited by the shorter side once it is no longer than sin(2a) times the
			// longer side; in that case two corners touch the long edges.
			if (La <= 2. * sinA * cosA * width) {
				// Half constrained case: two crop corners touch the longer side,
				// the other two corners are on the mid-line parallel to the longer line
				double x = 0.5f * La;
				if (wider) {
					wr = x / sinA;
					hr = x / cosA;
				} else {
					wr = x / cosA;
					hr = x / sinA;
				}
			} else {
				// Fully constrained case: crop touches all 4 sides
				double cos2a = cosA * cosA - sinA * sinA;
				// Fully constrained case; cos2a goes to 0 near 45 degrees, but that angle falls in
				// the half-constrained branch unless the frame is nearly square.
				wr = (orgWidth * cosA - orgHeight * sinA) / cos2a;
				hr = (orgHeight * cosA - orgWidth * sinA) / cos2a;
			}
			// This size only feeds the margins below; the x and y given here are not used.
			cropRect = new Rectangle(0, 0, (int) Math.round(wr), (int) Math.round(hr));
		}
		
		// take the x/y position into account...
		double rotatedRectX = (orgWidth - cropRect.width) / 2 + Math.max(0, t.getX());
		double rotatedRectXr = (orgWidth - cropRect.width) / 2 + Math.max(0, -t.getX());
		// The vertical margin is halved like the horizontal one before the clamp below.
		double rotatedRectY = (orgHeight - cropRect.height) / 2 + Math.max(0, t.getY());
		double rotatedRectYr = (orgHeight - cropRect.height) / 2 + Math.max(0, -t.getY());
		
		// take the "LARGER" of the to calculated x positions (the negative direction)
		rotatedRectX = Math.max(rotatedRectX, rotatedRectXr);
		rotatedRectY = Math.max(rotatedRectY, rotatedRectYr);
		
		// do NOT allow the crop rect to be larger than the image size!
		rotatedRectX = Math.min(rotatedRectX, orgWidth / 2 - 5);
		rotatedRectY = Math.min(rotatedRectY, orgHeight / 2 - 5);
		
		rotatedRectX = Math.round(rotatedRectX);
		rotatedRectY = Math.round(rotatedRectY);
		
		// The crop is centered: equal margins on both sides, so the translation only enlarges it
		// symmetrically.
		cropRect = new Rectangle((int) rotatedRectX, (int) rotatedRectY, (int) (orgWidth - 2 * rotatedRectX), (int) (orgHeight - 2 * rotatedRectY));
		
		if (addConstraints) {
			cropRect = fixAspectRatio(orgWidth, orgHeight, cropRect);
		}
		
		return cropRect;
	}
	
	/**
	 * Shrinks the over-long side so the crop matches the parent aspect ratio, keeping it centered;
	 * the fractional pixel is cut off by the int cast.
	 */
	protected Rectangle fixAspectRatio(double parentWidth, double parentHeight, Rectangle cropRect) {
		double width = cropRect.width;
		double height = cropRect.height;
		double x = cropRect.x;
		double y = cropRect.y;
		
		double origin_ratio = width / height;
		double parent_ratio = parentWidth / parentHeight;
		
		if (origin_ratio > parent_ratio) {
			width = height * parent_ratio;
			x += (cropRect.width - width) / 2;
		} else if (origin_ratio < parent_ratio) {
			height = width / parent_ratio;
			y += (cropRect.height - height) / 2;
		}
		
		return new Rectangle((int) x, (int) y, (int) width, (int) height);
	}
	
}
