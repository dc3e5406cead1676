package org.op.opencv.effects;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public abstract class EffectOpenCvColorMap extends Effect {

	protected ImageBlending ib = new ImageBlending();
	
	protected abstract int getColorMap();
	
	protected abstract void apply(Mat image, Mat imNew);

	/**
	 * Applies the color map of {@link #getColorMap()} to a gray copy of the image
	 * and combines the result with the image via {@link #apply(Mat, Mat)}.
	 * @param image Array to which the color map is applied.
	 */
	@Override
	public void applyFilter(Mat image) {
		// The colour map is indexed by this gray copy, so the map follows image brightness.
		Mat image_gray = CvTools.convertColorMode(image, Imgproc.COLOR_RGB2GRAY);
        // applyColorMap fills image_colored with a 3-channel result.
        JMat image_colored = CvTools.createMat(image.rows(), image.cols(), image.type());
        Imgproc.applyColorMap(image_gray, image_colored, getColorMap());
        apply(image, image_colored);
        
    	JMat colored = image_colored;
		CvTools.release(image_gray);
        // Both temporaries are freed after apply; apply must not keep imNew.
        CvTools.release(colored);
	}
}
