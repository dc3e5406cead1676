/*
 * Places a user-chosen stored image as the watermark, sized, aligned and faded by the job's
 * watermark settings. getWatermarkMat fetches the image from StoredImageLibrary by id on each call
 * and bypasses the base class's buffered-image path, so getWatermarkBufImg returns null. Size and
 * position keep a margin of 5 percent of the frame's shorter side.
 */
package org.op.video.filter;

import java.awt.image.BufferedImage;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartWatermark;
import org.op.video.storedimages.StoredImageLibrary;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class FilterWatermarkUser extends FilterWatermark {
	
	public FilterWatermarkUser(JobPart jobPart) {
		super(jobPart);
	}
	
	/**
	 * get the actual wm size based on the frame size
	 * @param frameSize
	 * @param wmSize
	 * @return
	 */
	protected Size getActualWmSize(Size frameSize, Size wmSize) {
		// The fit box is the size fraction of the frame minus the margin on both sides: 1920x1080
		// with size 0.5 gives a margin of 54 and a box of 906 by 486, which is passed to
		// CvTools.fitIn with the image size.
		double size = ((JobPartWatermark) getJobPart()).getSize();
		// calculate a border
		int offset = getMargin(frameSize);
		
		// resize with take the border into account
		Size fitSize = new Size(size * (frameSize.width - 2 * offset), size * (frameSize.height - 2 * offset));
		
		Size wmStore = CvTools.fitIn(wmSize.width, wmSize.height, fitSize.width, fitSize.height);
		return wmStore;
	}
	
	@Override
	protected float getAlpha() {
		return (float) ((JobPartWatermark) getJobPart()).getAlpha();
	}
	
	/**
	 * return the margin for the given frame
	 * @param s
	 * @return
	 */
	private static int getMargin(Size s) {
		int offset = (int) Math.min(((int) s.width) * 0.05, ((int) s.height) * 0.05);
		return offset;
	}
	
	@Override
	protected double getScale(Size mat) {
		try {
			Size wm = getWatermarkMat().size();
			// the actual size of the watermark based on the size
			Size wmStore = getActualWmSize(mat, wm);
			
			// Taking the smaller axis ratio keeps the whole watermark inside the box; when no
			// image is available, the size call throws and the scale falls back to 1.
			double scale = Math.min(wmStore.width / wm.width, wmStore.height / wm.height);
			
			return scale;
		} catch (Exception e) {
			return 1;
		}
	}
	
	@Override
	protected BufferedImage getWatermarkBufImg() {
		return null;
	}
	
	@Override
	protected Mat getWatermarkMat() {
		try {
			int wmId = ((JobPartWatermark) getJobPart()).getWatermarkId();
			
			if (wmId < 0) {
				return null;
			}
			
			return StoredImageLibrary.getInstance().getImage(wmId).getImg();
		} catch (Exception e) {
			JavaApplication.log(e);
			return null;
		}
	}
	
	/**
	 * hAlign 0 is left and 2 is right, each inset by the margin; any other value centres the
	 * image, with its width halved by integer division.
	 */
	@Override
	protected int getWmX(Size mat, int widthScaledImg) {
		// left
		if (((JobPartWatermark) getJobPart()).gethAlign() == 0) {
			return getMargin(mat);
		}
		// right
		if (((JobPartWatermark) getJobPart()).gethAlign() == 2) {
			return (int) (mat.width - getMargin(mat) - widthScaledImg);
		}
		// center
		return (int) (mat.width / 2.0 - widthScaledImg / 2);
	}
	
	/**
	 * vAlign 3 is top and 4 is bottom; other values centre the image.
	 */
	@Override
	protected int getWmY(Size mat, int heightScaledImg) {
		// top
		if (((JobPartWatermark) getJobPart()).getvAlign() == 3) {
			return getMargin(mat);
		}
		// bottom
		if (((JobPartWatermark) getJobPart()).getvAlign() == 4) {
			return (int) (mat.height - getMargin(mat) - heightScaledImg);
		}
		// center
		return (int) (mat.height / 2.0 - heightScaledImg / 2);
	}
	
	@Override
	protected boolean hasWatermark() {
		// Any exception while looking up the image reports no watermark.
		try {
			int wmId = ((JobPartWatermark) getJobPart()).getWatermarkId();
			
			Mat img = StoredImageLibrary.getInstance().getImage(wmId).getImg();
			
			if (!CvTools.isEmpty(img)) {
				return true;
			}
			
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	protected boolean isPaintWatermark() {
		return ((JobPartWatermark) getJobPart()).isEnabled();
	}
}
