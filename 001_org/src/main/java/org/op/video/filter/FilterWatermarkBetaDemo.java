/*
 * Supplies the watermark for beta and unlicensed runs: a centred image at 20 percent opacity,
 * using the beta image when the app reports a beta version and the demo image otherwise. Both
 * images load once in the static initializer; a failed load leaves that image null, and
 * hasWatermark then reports false.
 */
package org.op.video.filter;

import java.awt.image.BufferedImage;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.misc.ResourceLoader;
import org.op.tools.numbers.MathTools;
import org.op.video.job.jobparts.JobPart;
import org.opencv.core.Size;

public class FilterWatermarkBetaDemo extends FilterWatermark {
	private static BufferedImage	demoImage	= null;
	private static BufferedImage	betaImage	= null;
	
	static {
		try {
			final String imageName = AppFace.get().getWatermarkDemo();
			demoImage = ResourceLoader.getImage(FilterWatermarkBetaDemo.class.getResourceAsStream(imageName));
		} catch (Exception e) {
			demoImage = null;
		}
		
		try {
			final String imageName = AppFace.get().getWatermarkBeta();
			betaImage = ResourceLoader.getImage(FilterWatermarkBetaDemo.class.getResourceAsStream(imageName));
		} catch (Exception e) {
			betaImage = null;
		}
	}
	
	/** the user has a valid license */
	private boolean	licensed	= false;
	
	public FilterWatermarkBetaDemo(JobPart jobPart) {
		super(jobPart);
	}
	
	@Override
	protected float getAlpha() {
		return 0.2f;
	}
	
	@Override
	protected double getScale(Size s) {
		// Scale is three quarters of the frame width relative to the demo image width, clamped to
		// 0.05..1: a 640 px frame and an 800 px image give 0.6, while a 1920 px frame clamps to 1.
		return MathTools.clamp(0.75 * ((double) s.width) / demoImage.getWidth(), 0.05, 1.0);
	}
	
	@Override
	protected BufferedImage getWatermarkBufImg() {
		if (JavaApplication.getApp().isBetaVersion()) {
			return betaImage;
		}
		return demoImage;
	}
	
	@Override
	protected int getWmX(Size mat, int scaledWidth) {
		// center
		return (int) (mat.width - scaledWidth) / 2;
	}
	
	@Override
	protected int getWmY(Size mat, int scaledHeight) {
		// center
		return (int) (mat.height - scaledHeight) / 2;
	}
	
	@Override
	protected boolean hasWatermark() {
		if (getWatermarkBufImg() != null) {
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean isPaintWatermark() {
		if (FilterWatermarkBetaDemoConsts.NO_WATERMARKS) {
			return false;
		}
		if (JavaApplication.getApp().isBetaVersion()) {
			return true;
		}
		
		// once a license was found, it is not checked again
		if (licensed) {
			return false;
		}
		
		// A licence level of 0 keeps painting and is checked again on the next call; any other
		// level is stored and stops painting for the life of the instance.
		if (JavaApplication.getApp().getLicenseLevel() == 0) {
			licensed = false;
		} else {
			licensed = true;
		}
		
		if (!licensed) {
			return true;
		}
		
		return false;
	}
}
