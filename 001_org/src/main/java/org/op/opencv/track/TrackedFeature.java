/*
 * Holds one tracked point as a pair: its position in the previous frame, its position in the
 * current frame and the frame size. Each feature also gets its own status flags, which
 * TrackedFeatureTools reads when it filters features.
 */
package org.op.opencv.track;

import org.FeatureStatus;
import org.op.tools.misc.StringTools;
import org.opencv.core.Point;
import org.opencv.core.Size;

public class TrackedFeature {


	final Point start;
	final Point end;
	final Size size;
	final FeatureStatus flags;
	
	
	public TrackedFeature(double x1, double y1, double x2, double y2) {
		this.flags = new FeatureStatus();
		this.start = new Point(x1, y1);
		this.end = new Point(x2, y2);
		// The four-coordinate constructor leaves size null, so code that reads size must allow for
		// it.
		this.size = null;
	}

	public TrackedFeature(Point start, Point end, Size size) {
		this.flags = new FeatureStatus();
		this.start = start;
		this.end = end;
		this.size = size;
	}
	
	
	/**
	 * Gives the straight-line displacement between the two points; for example, (0,0) to (3,4)
	 * gives 5.
	 */
	public double getLength() {
		double xDiff = this.end.x - this.start.x;
		double yDiff = this.end.y - this.start.y;
		return Math.sqrt(xDiff*xDiff + yDiff*yDiff);
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
			.append("TrackedFeature: (")
			.append(StringTools.toString(this.start.x, 2)).append(",").append(StringTools.toString(this.start.y, 2)).append(") - (")
			.append(StringTools.toString(this.end.x, 2)).append(",").append(StringTools.toString(this.end.y, 2)).append(")")
			.toString();
	}


}
