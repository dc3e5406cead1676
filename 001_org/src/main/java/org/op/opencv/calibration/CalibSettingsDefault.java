package org.op.opencv.calibration;

import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point3;
import org.opencv.core.Size;

/**
 * The calibration chessboard: its inner corners per row and per column, one square a unit.
 */
public class CalibSettingsDefault {

	/**
	 * Width by height: 9 inner corners per row and 6 rows, 54 corners in all.
	 */
	public static final Size BOARD_SIZE = new Size(9, 6);

	/** The corners on the board plane, row by row, in the order findChessboardCorners gives. */
	public static MatOfPoint3f getCorners3f() {
		Point3[] corners = new Point3[(int) (BOARD_SIZE.width * BOARD_SIZE.height)];
		for (int row = 0; row < BOARD_SIZE.height; row++)
			for (int col = 0; col < BOARD_SIZE.width; col++)
				corners[(int) (row * BOARD_SIZE.width + col)] = new Point3(col, row, 0);
		return new MatOfPoint3f(corners);
	}
}
