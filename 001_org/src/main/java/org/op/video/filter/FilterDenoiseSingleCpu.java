package org.op.video.filter;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.op.tools.numbers.MathTools;
import org.op.video.processor.Image2Process;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class FilterDenoiseSingleCpu extends FilterDenoise {

	private int radius;
	
	public FilterDenoiseSingleCpu(double strength) {
		setStrength(strength);
	}

	@Override
	public void denoise(Image2Process img) {
		// Frames that produce no output are skipped.
		if (img.getOutputMultiplyCount() <= 0) return;
		if (!img.getJobParts().getNoise().isEnabled()) return;

		img.setMat(denoise(img.getMat(), img));
	}
	
	public Mat denoise(Mat src, Image2Process img) {

		// Local radius is scaled to the current frame size and shadows the field.
		int radius = getScaledRadius(this.radius, img);
		Mat result = null;

		try {
			// Forces an odd value and then clamps it to 1..99.
			radius = (radius / 2 << 1 ) + 1;
			
			// Validate radius (must be odd and sup to 0)
			radius = MathTools.clamp(radius, 1, 99);

			// Convert into Lab
			Mat lab = CvTools.convertColorMode(src, Imgproc.COLOR_BGR2Lab);
			// The source is released here, so callers must use the returned Mat; it is null if an
			// error occurs.
			CvTools.release(src);

			// Process only on luma channel
			final List<Mat> labChannels = new ArrayList<>();
			Core.split(lab, labChannels);
			Mat luma = labChannels.get(0);
			
			final JMat smouthLuma = CvTools.createMat(); 

			// Filter diameter is limited to 25
			final int d = Math.min(radius, 25);
			// Sigma is half the radius with a minimum of 3, used for both colour and space.
			int sigma = Math.max(3, radius /2);
			Imgproc.bilateralFilter(luma, smouthLuma, d, sigma, sigma);
			
			// Merge Smouth Luma with original color to **keep** details
			labChannels.remove(luma);
			labChannels.add(0, smouthLuma);
			
			// Convert back into original source
			Core.merge(labChannels, lab);
			result = CvTools.convertColorMode(lab, Imgproc.COLOR_Lab2BGR);
			CvTools.release(lab);
			CvTools.release(labChannels);
			CvTools.release(smouthLuma);
		} catch (Exception err) {
			JavaApplication.log(err);
		}
		return result;
	}

	@Override
	public boolean isAsync() {
		return false;
	}
	
	@Override
	public void setStrength(double strength) {
		// Makes the value odd; for example strength 2 gives 8, which becomes 9.
		this.radius = (int)(4 * strength); // (There is no real scale)
		
		this.radius = (this.radius / 2 << 1 ) + 1;
	}
}
