/*
 * Base for the named effects: subclasses supply applyFilter, which changes a Mat in place, and
 * filter either runs it directly or blends its result with a copy of the original.
 */
package org.op.opencv.effects;

import org.op.opencv.CvTools;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public abstract class Effect {
	
	protected CvImageAdjustments cvImgAdj = new CvImageAdjustments();
	protected ImageBlending imgBlend = new ImageBlending();
	protected CvImageBlending cvImgBlend = new CvImageBlending();
	protected ImageSegmentation imgSeg = new ImageSegmentation();
	
	protected abstract void applyFilter(Mat image);
	
	protected void blur(Mat image) {
		int blurSize = getKernelSize(image);
		Imgproc.blur(image, image, new Size(blurSize, blurSize));
	}
	
	public void filter(Mat image, final double factor) {
		filter(image, factor, 0);
	}
	
	public void filter(Mat image, final double factor, final int mode) {
		// Factors at or below 0.0001 leave the image untouched, while factor 1 with mode 0 runs
		// applyFilter with no copy.
		if (factor <= 0.0001)
			return;
		Mat temp = null;
		boolean isBlended = factor < 0.999 || mode != 0;
		if (isBlended)
			temp = CvTools.clone(image);
		applyFilter(image);
		if (isBlended) {
			imgBlend.blend(mode, temp, null, image, (float) factor, null);
			// The copy order makes temp the Mat whose contents end up in image.
			temp.copyTo(image);
			CvTools.release(temp);
		}
	}
	
	protected void gaussianBlur(Mat image) {
		int gSize = getKernelSize(image);
		Imgproc.GaussianBlur(image, image, new Size(gSize, gSize), 1.0, 0.0, 1);
	}
	
	private static int getKernelSize(Mat image) {
		// A 1000 px side gives 9.
		int gSize = 1 + 2 * (Math.max(image.height(), image.width()) / 125 / 2);
		return gSize;
	}
	
	public String getName() {
		// EffectDesert yields "Desert" and Effect50s yields "50s"; underscores become spaces.
		return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1).replace("Effect", "").replace("_", " ");
	}
}
