package org.op.opencv.palette;

import org.op.opencv.CvTools;
import org.opencv.core.Mat;

/**
 * Used to replace colors in a Mat using mapping.
 */
public class ColorReplacement {
	

	/**
	 * Replaces all colors in the given <code>Mat</code> according to the given
	 * mapping.
	 * @param srcWithUnknownColors	Source <code>Mat</code>, colors to replace.
	 * @param matUnknownsComp	<code>MatColorComposition</code> holding original
	 * color composite colors for src.
	 * @param colorMap	Color map for the new colors to be used.
	 * @return	A copy of the <code>Mat</code> with new colors.
	 */
	public Mat replaceColors(Mat srcWithUnknownColors,
			MatColorComposition matUnknownsComp, ColorMap colorMap) {
		
		// Without a map the result is an unchanged copy, so the caller always receives a new Mat.
		if (null == colorMap) return CvTools.clone(srcWithUnknownColors);
		
		// Same size and type as the source, so getArr's channel count matches what put expects.
		Mat copy = CvTools.createMat(srcWithUnknownColors.size(), srcWithUnknownColors.type());
		
		// r walks columns and s walks rows; the composition and copy.put are indexed (row, col) =
		// (s, r).
		for (int r = 0; r < copy.cols(); ++r) {
			for (int s = 0; s < copy.rows(); ++s) {
				
				ColorComposite unknownColor = matUnknownsComp.getColorComp(s, r);
						
				byte[] arr = colorMap.getArr(unknownColor, srcWithUnknownColors, r, s);
				
				copy.put(s, r, arr);
			}
		}
		return copy;
	}
}
