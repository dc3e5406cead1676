/*
 * Applies the job's color part to each frame in a fixed order: temperature and tint, exposure,
 * shadow/highlight recovery and tone, saturation and levels in HSV, black/white point remapping,
 * then vignette. The HSV step builds a new matrix that replaces the frame, so the later steps read
 * img.getMat() again instead of reusing input. An exception is logged, and the frame keeps the
 * steps that already ran.
 */
package org.op.video.filter;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.effects.CvImageAdjustments;
import org.op.opencv.effects.ImageAdjustments;
import org.op.tools.app.JavaApplication;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartColor;
import org.op.video.processor.Image2Process;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FilterColorContrast extends FilterBase {
	
	private CvImageAdjustments adjustments = new CvImageAdjustments();
	private ImageAdjustments imageAdustments =  new ImageAdjustments();
	/**
	 * Used on the HSV planes: it scales saturation and stretches the value plane by the levels.
	 */
	private HistogramStretch histogramStretch = new HistogramStretchJavaCompute();
	
	private static final String computingTimeLabel = JavaApplication.getLabel("ctcolor");
	
	public FilterColorContrast(JobPart jobPart) {
		super(jobPart);
	}
	
	@Override
	public String getComputingTimeProcess() {
		return computingTimeLabel;
	}
	
	
	@Override
	public void process(Image2Process img) {
		if (!img.getJobParts().getColor().isEnabled()) return;
		if (CvTools.isEmpty(img.getMat())) return;
		
		final JobPartColor params = img.getJobParts().getColor();
		final Mat input = img.getMat();
		
		try {
			// Temperature
			if (! (params.getTemp() == 0 && params.getTint() == 0)) {
				// change temperature
				adjustments.colorTemp(input, params.getTemp(), params.getTint());
				// Temperature and tint are skipped only when both are zero.
				img.setMat(input);
			}
			
			// exposure
			adjustments.exposure(input, params.getExposure());
			
			// Highlight/ShadowRecovery
			imageAdustments.shadowsHighLightsRecovery(input, params.getShadowRecovery(), params.getHighlightRecovery());
			
			// Shadow Color tone
			imageAdustments.shadowsHighLightsColor(input, params.getShadowColorStrength(), params.getShadowColor(), params.getHighlightColorStrength(), params.getHighlightColor());
	
			
			// Contrast && Saturation
			if (!(params.getSaturation() == 1 && params.getLevelsLow() == 0 && params.getLevelsMid() == 0.5 && params.getLevelsHigh() == 1 && params.getBlackPoint() == 0 && params.getWhitePoint() == 255)) {
				// The HSV pass is skipped only when every value is neutral: saturation 1, levels
				// 0/0.5/1, black point 0 and white point 255.
				final Mat hsvImg = CvTools.convertColorMode(input, Imgproc.COLOR_BGR2HSV);

				final List<Mat> channels = new ArrayList<>();
				Core.split(hsvImg, channels);
				
				// Plane 1 is saturation, multiplied by the factor; plane 2 is value, stretched
				// with the job and the levels.
				histogramStretch.multiply(channels.get(1), params.getSaturation());
				histogramStretch.stretchHistogram(channels.get(2), img.getJob(), params);
	
				Core.merge(channels, hsvImg);
				final Mat result = CvTools.convertColorMode(hsvImg, Imgproc.COLOR_HSV2BGR);
				
				CvTools.release(hsvImg);
				CvTools.release(channels);
				img.setMat(result);
			}
			
			// Fix black point / white point on the raw image
			if (params.getBlackPoint() > 0 || params.getWhitePoint() < 255) {
				final Mat image = img.getMat();
				final Mat tmp = CvTools.createMat(image.rows(), image.cols(), CvType.CV_32FC3);

				image.convertTo(tmp, tmp.type());
				Core.multiply(tmp, new Scalar(1/255.0, 1/255.0, 1/255.0), tmp);
				
				// Pixels are scaled to 0..1 and mapped to black + v*(white-black): black 16 and
				// white 235 send 0 to 16 and 255 to 235. An inverted pair gives range 0, so every
				// pixel becomes the black point.
				double range = Math.max(0, params.getWhitePoint() - params.getBlackPoint());
				Core.multiply(tmp, new Scalar(range, range, range), tmp);
				Core.add(tmp, new Scalar(params.getBlackPoint(), params.getBlackPoint(), params.getBlackPoint()), tmp);

				// The result is written back into the frame's current matrix rather than set as a
				// new one.
				tmp.convertTo(image, image.type());

				CvTools.release(tmp);
			}

			
			// Vignette
			if ( img.getJobParts().getColor().getVignette() != 0) {
				final double intensity = img.getJobParts().getColor().getVignette() / 100.0;
				// The vignette value is a percentage: 50 gives intensity 0.5 and radius
				// 1.3-0.15=1.15, so the vignette is 115% of the frame, shrinking to 100% at a
				// value of 100.
				final double radius = 1.3 - (intensity * 0.3);
				
				Size vMat = img.getMat().size();
				
				Size vignette = new Size(vMat.width * radius, vMat.height * radius);
				
				adjustments.vignette(img.getMat(), intensity, vignette);
			}
			
		} catch (Exception err) {
			// Earlier adjustments stay applied when a later one throws.
			JavaApplication.log(err);
		}
	}
}
