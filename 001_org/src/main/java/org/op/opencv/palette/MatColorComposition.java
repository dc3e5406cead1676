/*
 * Holds one ColorComposite per pixel of a Mat, in a grid sized when it is built; MatColorAnalyzer
 * fills it pixel by pixel and ColorReplacement reads it back.
 */
package org.op.opencv.palette;

import org.opencv.core.Mat;

public class MatColorComposition {
	
	private final ColorComposite[][] arrComp;
	private final int rowCount, colCount;

	
	public MatColorComposition(Mat mat) {
		
		this.rowCount = mat.rows();
		this.colCount = mat.cols();
		
		// Cells stay null until setColorComp fills them, so reading an unset pixel returns null.
		arrComp = new ColorComposite[rowCount][colCount];
	}
	
	public ColorComposite getColorComp(int row, int col) {
		return arrComp[row][col];
	}
	
	public int getCols() {
		return colCount;
	}
	
	public int getRows() {
		return rowCount;
	}
	
	public void setColorComp(ColorComposite color, int row, int col) {
		arrComp[row][col] = color;
	}
}
