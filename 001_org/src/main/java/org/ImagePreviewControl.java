/*
 * Holds the image being previewed and works out how it fits a subclass's ImageView. downsizeMat
 * shrinks oversized Mats before they are shown. The two getImageShowing methods give the size the
 * image takes inside the view's fit box when its aspect ratio is kept.
 */
package org;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.op.opencv.CvTools;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;

public abstract class ImagePreviewControl
{
	public Image2Process i2p;
    public static class Point 
    {
    	public double x = 0;
    	public double y = 0;
    }
    public Mat originalMat = null;
    public boolean isUpdatingFilters = false;
    
	// shrinks the mat to fit the image view if it is larger in both dimensions; releases the original then
	public Mat downsizeMat(Mat mat)
	{
		Mat matOut;
		double mw = mat.width();
		double iw = getImageView().getFitWidth();
		double mh = mat.height();
		double ih = getImageView().getFitHeight();
		
		// Shrinks only when both sides exceed the view: a 3000x500 Mat in a 1000x1000 view comes
		// back unchanged.
		if (mw > iw && mh > ih)
		{
		    matOut = CvTools.resize(mat, CvTools.fitIn(mat.width(), mat.height(), iw, ih));
		    CvTools.release(mat);
		}
		else 
			matOut = mat;
		return matOut;
	}	    
	
	protected abstract ImageView getImageView();
	
	public double getImageShowingHeight() 
	{
		double res = 1;
		Image image = getImageView().getImage();
		if (image == null) return res;
		double ratio1 = (image.getWidth()) / (image.getHeight());
		double width1 = getImageView().getFitWidth();
		double height1 = getImageView().getFitHeight();
		double ratio2 = width1 / height1;
		// When the image is at least as wide in ratio as the box, the width fills the box:
		// 1920x1080 in an 800x800 box shows 800/1.78 = 450 high.
		if (ratio1 >= ratio2) 
		{ 
			res = Math.min(width1 / ratio1, height1);
		} 
		else 
		{ 
			res = height1;
		}
		return res;
	}
	
	public double getImageShowingWidth() 
	{
		double res = 1;
		Image image = getImageView().getImage();
		// Without an image the result is 1, not 0.
		if (image == null) return res;
		double ratio1 = (image.getWidth()) / (image.getHeight());
		double width1 = getImageView().getFitWidth();
		double height1 = getImageView().getFitHeight();
		double ratio2 = width1 / height1;
		if (ratio1 < ratio2) 
		{ 
			res = Math.min(width1, ratio1 * height1);
		} 
		else 
		{ 
			res = width1;
		}
		return res;
	}
	
}
