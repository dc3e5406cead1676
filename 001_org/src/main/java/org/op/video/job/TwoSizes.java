/*
 * Pairs a default and a filtered Size, both starting at -1 by -1; the setters store the given
 * reference as-is.
 */
package org.op.video.job;

import org.opencv.core.Size;

public class TwoSizes {
	private Size sizeDefault = new Size(-1, -1);
	private Size sizeFiltered = new Size(-1, -1);

	public Size getSizeDefault() {
		return sizeDefault;
	}

	public Size getSizeFiltered() {
		return sizeFiltered;
	}

	public void setSizeDefault(Size sizeDefault) {
		this.sizeDefault = sizeDefault;
	}

	public void setSizeFiltered(Size sizeFiltered) {
		this.sizeFiltered = sizeFiltered;
	}
}
