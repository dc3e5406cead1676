package org.op.video.analyzer;

import org.opencv.core.Mat;

/**
 * luma image and mean luminance of one frame
 */
public class ExposureDifference
{
	/**
	 * Null until set; the setter keeps the reference it is given.
	 */
	private Mat lumaImg = null;
	private double meanLuminance = 0;

	public Mat getLumaImg()
	{
		return lumaImg;
	}

	public void setLumaImg(Mat lumaImg)
	{
		this.lumaImg = lumaImg;
	}

	public void setMeanLuminance(double meanLuminance)
	{
		this.meanLuminance = meanLuminance;
	}
}
