/*
 * Brings each frame back to the size stored under the "cropsize" meta key. It pads with black
 * borders when that size is larger and cuts a centred region when it is smaller. With the fisheye
 * flag set, it acts only on jobs whose fisheye part is enabled. The meta entry is rewritten to the
 * input size before the result replaces the frame.
 */
package org.op.video.filter;

import org.op.opencv.CvTools;
import org.op.video.job.jobparts.JobPart;
import org.op.video.processor.Image2Process;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;

public class FilterBorderCrop extends FilterBase {

	private boolean fisheyeOnly =false;
	public FilterBorderCrop(JobPart jobPart, boolean fisheyeOnly) {
		super(jobPart);
		this.fisheyeOnly = fisheyeOnly;
	}
	
	@Override
	public void process(Image2Process img) {
		if (CvTools.isEmpty(img.getMat())) return;
		
		// Enable/Disable on fisheye only
		if (fisheyeOnly) {
			if (!img.getJobParts().getFisheye().isEnabled()) return;
		}
		
		Size crop;
		// Frames with no recorded crop size pass through unchanged.
		if ((crop = (Size) img.getMeta().get("cropsize")) == null) return;

		final Mat input = img.getMat();
		
		if (crop.width == input.width() && crop.height == input.height()) return;
		
		// Change crop size
		img.getMeta().put("cropsize", new Size(input.width(), input.height()));
		
		// Crop of resize
		
		int borderWidth = (int) ((crop.width - input.width()) / 2.0);
		// Each border is half the size difference: a crop 1920 wide over an input 1900 wide gives
		// 10 per side, while a negative value means the input is the larger one.
		int borderHeight = (int) ((crop.height - input.height()) / 2.0);

		// Avoid rounding issue
		if (borderWidth > 0 && borderHeight < 0) {
			// When the two axes differ in sign, the negative one is set to zero so that axis is
			// left as it is.
			borderHeight = 0;
		}
		if (borderHeight > 0 && borderWidth < 0) {
			borderWidth = 0;
		}
		final Mat result;
		if (crop.width > input.width() || crop.height > input.height()) {
			result = CvTools.createMat((int)crop.width, (int)crop.height, input.type());
			// Padding is equal on both sides, so an odd difference, truncated by the int cast,
			// ends up one pixel short of the crop size.
			Core.copyMakeBorder(input, result, borderHeight, borderHeight, borderWidth, borderWidth, Core.BORDER_CONSTANT, new Scalar(0));
		} else {
			// Negative borders become the region origin: an input 1940 wide with a crop of 1920
			// gives a border of -10, so the region starts at x=10 and spans 1920.
			Rect roi = new Rect(-borderWidth, -borderHeight, (int)crop.width, (int)crop.height);
			CvTools.release((Mat) null);
			result = input.submat(roi);
		}
		img.setMat(result);
	}
	
	@Override
	public String getComputingTimeProcess() {
		return "";
	}
	
}
