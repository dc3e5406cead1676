package org.op.video.filter;

public class FilterWatermarkBetaDemoConsts {
	/**
	 * set this to true so that no watermarks get painted onto the video.
	 * @see FilterWatermarkBetaDemo#isPaintWatermark()
	 */
	public static boolean	NO_WATERMARKS	= false;
	
}
