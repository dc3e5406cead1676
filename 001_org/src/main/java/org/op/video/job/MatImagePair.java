package org.op.video.job;

import javafx.scene.image.Image;

import org.op.opencv.CvTools;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;

/** Wraps a mat image with a JavaFX image */
public class MatImagePair {
	
	/** the matrix data */
	public Mat mat = null;
	
	/** the JavaFX image data */
	public Image image = null;
	
	/** get the image. If image is null but mat is not, then image is generated from mat and stored. Can be null if both mat and image are null. 
	 * The image is only for display; for matrix operations, use getMat(). 
	 */
	public Image getImage() {
		// The image is built lazily once and cached until setMat clears it; a failed conversion
		// returns null and is tried again next call.
		if (image == null  &&  mat != null) {
			try {
				image = FxCvTools.getImage(mat);
				
			} catch (Exception e) {				
				image = null;
			}
		}
		return image;
	}
	
	/** get the matrix data. Can be null. */
	public Mat getMat() {
		return this.mat;
	}
	
	/** free matrix data */
	public void release() {
		
		// The reference is kept after release, so getMat can still return the released matrix.
		CvTools.release(this.mat);
	}
	
	/** set the matrix data. Overwriting old matrix data (if different) and clear image data. */
	public void setMat(Mat mat) {
		
		// Setting the same matrix again must not release it, or the stored matrix would be freed.
		if (mat != this.mat) {
			CvTools.release(this.mat);
		}
		
		this.mat = mat;
		this.image = null;
	}
	
}
