/*
 * Produces a tilt-shift effect: the frame is Gaussian-blurred, optionally given a radial zoom
 * smear, and blended back through a per-pixel mask that keeps a band around a chosen point sharp.
 * The mask is drawn as a grey linear gradient, turned into floats by MaskMakerCv and cached in the
 * instance until the frame's pixel count changes.
 */
package org.op.video.filter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.opencv.effects.ImageBlending;
import org.op.tools.app.JavaApplication;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartTiltShift;
import org.op.video.processor.Image2Process;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FilterTiltShift extends FilterBase {
	private static final String	tiltShiftLabel	= JavaApplication.getLabel("cttiltshift");
	
	/** blending mask, one value per pixel */
	private float[]				mask			= null;
	
	public FilterTiltShift(JobPart jobPart) {
		super(jobPart);
	}
	
	@Override
	public String getComputingTimeProcess() {
		return tiltShiftLabel;
	}
	
	@Override
	public void process(Image2Process ip) {
		// checks of the job is set and valid!
		if (!ip.getJobParts().getTiltShift().isEnabled()) {
			return;
		}
		if (CvTools.isEmpty(ip.getMat())) {
			return;
		}
		
		// get the mat from the ip
		Mat mat = ip.getMat();
		
		// only if the mask is empty or it has not the proper sized (and the image is changing...)
		if ((mask == null) || (mask.length != mat.width() * mat.height())) {
			// Same-sized frames reuse this mask even after the parameters change; on an exception
			// the old mask, possibly null, stays.
			try {
				JobPartTiltShift	params = (JobPartTiltShift) getJobPart();
				
				// Example: alpha 0, size 0.25, width 1000, height 600, y 0.5 gives ang -90
				// degrees, dx 0, dy -250 and cy 300; both extents scale with the width.
				double				ang = (params.getAlpha() - 90) * Math.PI / 180;
				double				size = params.getSize();
				int					cx = (int) (params.getX() * mat.width());
				int					cy = (int) (params.getY() * mat.height());
				int					dx = (int) (Math.cos(ang) * size * mat.width());
				int					dy = (int) (Math.sin(ang) * size * mat.width());
				
				// create the gradient map
				BufferedImage gradient = new BufferedImage(mat.width(), mat.height(), BufferedImage.TYPE_BYTE_GRAY);
				Graphics2D g = (Graphics2D) gradient.getGraphics();
				
				// In that example the gradient runs from row 50 to row 550, black between 40 and
				// 60 percent of the way (rows 250 to 350), and white at and beyond both ends.
				Point startPoint = new Point(cx + dx, cy + dy);
				Point endPoint = new Point(((cx - dx)), ((cy - dy)));
				float[] dist = { 0.0f, 0.4f, 0.5f, 0.6f, 1.0f };
				Color[] colors = { Color.white, Color.black, Color.black, Color.black, Color.white };
				g.setPaint(new LinearGradientPaint(startPoint, endPoint, dist, colors));
				g.fillRect(0, 0, gradient.getWidth(), gradient.getHeight());
				
				JMat gradientMat = CvTools.getMat(gradient);
				mask = new MaskMakerCv().getMask(gradientMat);
				CvTools.release(gradientMat);
			} catch (Exception e) {
				JavaApplication.log("FilterTiltShift.createMask(): " + e.getMessage());
			}
		}
		
		((JobPartTiltShift) getJobPart()).isHiQuality();
		
		// blur kernel size relative to the original frame width (always odd)
		JobPartTiltShift params = (JobPartTiltShift) getJobPart();
		// Strength is rescaled from the original width to the current one and made odd: strength
		// 10 with widths 1920 and 960 gives 2*5+1 = 11.
		int kernel = 2 * (int) Math.round(params.getStrength() / ip.getJob().getOriginalSize().width * ip.getMat().size().width) + 1;
		Mat result = ip.getMat().clone();
		Imgproc.GaussianBlur(ip.getMat(), result, new Size(kernel, kernel), 0.0);
		
		if (params.isZoom()) {
			applyZoom(result);
		}
		
		ImageBlending ib = new ImageBlending();
		ib.normal(ip.getMat(), null, result, 1.0f, mask);
		
		CvTools.release(result);
	}
	
	/**
	 * Smears d radially in place: map1/map2 sample each pixel pushed away from the centre by za,
	 * and map3/map4 sample it pulled towards the centre; strength 20 gives za 0.01, so a pixel 100
	 * px from the centre reads from 101 px and 99 px.
	 */
	private void applyZoom(Mat d) {
		double zcx, zcy;
		double za;
		// get zoom-center and -radius
		JobPartTiltShift	params = (JobPartTiltShift) getJobPart();
		zcx = d.width() * params.getX();
		zcy = d.height() * params.getY();
		za = params.getStrength() * 0.0005;
		
		Mat map1 = CvTools.createMat(d.size(), CvType.CV_32FC1);
		Mat map2 = map1.clone();
		Mat map3 = map1.clone();
		Mat map4 = map1.clone();
		
		for (int xi = 0; xi < map1.width(); xi++) {
			for (int yi = 0; yi < map1.height(); yi++) {
				map1.put(yi, xi, xi + (xi - zcx) * za);
				map2.put(yi, xi, yi + (yi - zcy) * za);
				map3.put(yi, xi, xi - (xi - zcx) * za);
				map4.put(yi, xi, yi - (yi - zcy) * za);
			}
		}
		
		Mat e = d.clone();
		Mat f = d.clone();
		
		// apply effect
		for (int a = 0; a < 5; a++) {
			Imgproc.remap(d, e, map1, map2, Imgproc.INTER_CUBIC, Core.BORDER_REPLICATE, new Scalar(1));
			Imgproc.remap(d, f, map3, map4, Imgproc.INTER_CUBIC, Core.BORDER_REPLICATE, new Scalar(1));
			
			Core.addWeighted(e, 0.5, f, 0.5, 0.0, d);
		}
		
		CvTools.release(e);
		CvTools.release(f);
		CvTools.release(map1);
		CvTools.release(map2);
		CvTools.release(map3);
		CvTools.release(map4);
	}
	
}
