package org.op.video.filter;

import org.op.video.processor.Image2Process;

/**
 * Base for single-frame GPU denoisers. denoise skips frames with no output count or with noise
 * disabled, then passes the frame to the subclass with its kernel file, its method and fixed
 * search/square factors 0.02 and 0.79. Subclasses read the user strength scaled by getStrength and
 * a fixed radius of 9.
 */
public abstract class FilterDenoiseSingleGpu extends FilterDenoise {
	
	protected double strength;
	
	public FilterDenoiseSingleGpu(double strenth) {
		this.strength = strenth;
	}

	@Override
	public void denoise(Image2Process img) {
		if (img.getOutputMultiplyCount() <= 0) return;
		if (!img.getJobParts().getNoise().isEnabled()) return;

		// Process image
		denoise(img, getKernelFile(), getKernelMethod(), 0.02f, 0.79f);
	}
	
	protected abstract void denoise(Image2Process img, String kernelFile, String kernelMethod, float userSearch, float userSquare);

	public abstract Object[] getKernelAdditionalParams(float userSearch, float userSquare);
	
	protected abstract String getKernelFile();
	
	protected abstract String getKernelMethod();

	protected int getRadius() {
		return 9;
	}
	
	/**
	 * Provide the "strength" of the gpu kernel process
	 * @return
	 */
	protected float getStrength() {
		// For example, strength 10 becomes 0.5.
		return (float)strength * 0.05f;
	}
	
	@Override
	public boolean isAsync() {
		return false;
	}
	
	@Override
	public void setStrength(double strength) {
		this.strength = strength;
	}
	
}
