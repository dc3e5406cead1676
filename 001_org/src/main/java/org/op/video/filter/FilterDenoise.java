package org.op.video.filter;

import org.op.tools.app.JavaApplication;
import org.op.video.processor.Image2Process;

/**
 * Each denoise filter must be self thread safe. NO sync until specified on a job
 */
public abstract class FilterDenoise {

	/**
	 * Base for denoisers; each implementation must be thread safe by itself.
	 */
	public static final String COMPUTINGTIME = JavaApplication.getLabel("ctnoise");
	public static final String CPU_DENOISE = "cpu";


	public abstract void denoise(Image2Process img);

	/**
	 * Must be processed be in an order of serie (First job is done then the other job)
	 * @return
	 */
	public abstract boolean isAsync();
	
	public abstract void setStrength(double strength);
	
	/**
	 * Provide radius resize base if some source image are not at the same size than the original image size
	 * @param radius
	 * @param img
	 * @return
	 */
	protected int getScaledRadius(int radius, Image2Process img) {
		try {
			// Scales the radius by the current width against the original width; for example
			// radius 9 at 960 pixels out of 1920 gives 5 after rounding.
			return (int)Math.round((double)radius * img.getMat().width() / (double)img.getJob().getOriginalSize().width);
		} catch (Exception err) {
			// Falls back to 1 when the size cannot be read, for example because of a null job or
			// original size.
			return 1;
		}
	}
}
