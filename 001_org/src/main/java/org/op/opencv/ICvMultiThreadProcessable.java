package org.op.opencv;

import org.opencv.core.Mat;

/**
 * Work on a range of columns of a Mat, run by CvMultiThreadProcessing.
 */
public interface ICvMultiThreadProcessable {

	public String getId();

	/**
	 * Processes the columns from column up to colsJustAbove, exclusive.
	 */
	public void process(Mat mat, int column, int colsJustAbove);
}
