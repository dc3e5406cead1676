package org.op.video.filter;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.op.video.job.jobparts.JobPart;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public abstract class FilterWatermark extends FilterBase {
	private static final String	watermarkLabel	= JavaApplication.getLabel("watermark");
	
	/** scaled watermark images per frame size */
	private final HashMap<Size, BufferedImage>	scaledCache		= new HashMap<>();
	
	/**
	 * Built once from getWatermarkBufImg and never rebuilt afterwards.
	 */
	private Mat					watermarkMat	= null;
	
	public FilterWatermark(JobPart jobPart) {
		super(jobPart);
	}
	
	/**
	 * the alpha value of the watermark
	 * @return 0..1
	 */
	abstract protected float getAlpha();
	
	@Override
	public String getComputingTimeProcess() {
		return watermarkLabel;
	}
	
	/**
	 * the scale
	 * @param mat the current dimension that we are working with
	 * @return the scale
	 */
	abstract protected double getScale(Size mat);
	
	/**
	 * get the watermark
	 * @return can be null, when no watermark is available
	 */
	abstract protected BufferedImage getWatermarkBufImg();
	
	protected Mat getWatermarkMat() {
		if (watermarkMat == null) {
			watermarkMat = CvTools.getMat(getWatermarkBufImg());
		}
		return watermarkMat;
	}
	
	/**
	 * the absolute X position where to place the watermark logo
	 * @param mat
	 * @param widthScaledImg
	 * @return
	 */
	abstract protected int getWmX(Size mat, int widthScaledImg);
	
	/**
	 * the absolute Y position where to place the watermark logo
	 * @param mat
	 * @param heightScaledImg
	 * @return
	 */
	abstract protected int getWmY(Size mat, int heightScaledImg);
	
	/**
	 * is there a watermark added
	 * @return true or false
	 */
	abstract protected boolean hasWatermark();
	
	/**
	 * should the watermark be painted
	 * @return true or false
	 */
	abstract protected boolean isPaintWatermark();
	
	@Override
	public void process(Image2Process ip) {
		if (!isPaintWatermark()) {
			return;
		}
		if (!hasWatermark()) {
			return;
		}
		
		// get image
		Mat mat = ip.getMat();
		if (CvTools.isEmpty(mat)) {
			return;
		}
		
		// Painting happens on a BufferedImage copy that is copied back into the frame Mat at the
		// end, so the frame keeps its size and type.
		BufferedImage bufImg = CvTools.getImage(mat);
		
		// Prepare the imageto draw over
		Graphics2D g2d = bufImg.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		// ----------------------------------#
		// The watermark part #
		// ----------------------------------#
		
		// add the (scaled) version if needed!
		if (!scaledCache.containsKey(mat.size())) {
			// create the cached scaled version
			Mat watermark = getWatermarkMat();
			// A null watermark leaves the cache empty for this size, and wm below is then null.
			if (watermark != null) {
				// create the scaled version
				double scale = getScale(mat.size());
				// With scale 0.5 a 400x200 watermark becomes 200x100.
				Mat watermark2 = CvTools.resize(watermark, new Size(scale * watermark.size().width, scale * watermark.size().height));
				scaledCache.put(mat.size(), CvTools.getImage(watermark2));
				
				CvTools.release(watermark2);
			}
		}
		
		// get the scaled version
		BufferedImage wm = scaledCache.get(mat.size());
		
		// getAlpha must be within 0..1, otherwise AlphaComposite rejects it.
		AlphaComposite alcom = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha());
		g2d.setComposite(alcom);
		g2d.drawImage(wm, getWmX(mat.size(), wm.getWidth()), getWmY(mat.size(), wm.getHeight()), null);
		
		JMat out = CvTools.getMat(bufImg);
		
		out.copyTo(ip.getMat());
		
		CvTools.release(out);
	}
}
