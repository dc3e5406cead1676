/*
 * Draws a chessboard matching CalibSettingsDefault, warps it with a perspective tilt, and checks
 * that Calibrator finds it and calibrates from that single view with a low reprojection error. A
 * uniform frame with no board must throw.
 */
package org.op.opencv.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.op.opencv.CvLib;
import org.op.opencv.calibration.CalibData;
import org.op.opencv.calibration.CalibSettingsDefault;
import org.op.opencv.calibration.Calibrator;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CalibratorTest {

	static {
		CvLib.loadLibrary();
	}

	/** The board of CalibSettingsDefault, 40 px squares on a white margin, seen at a tilt. */
	private static Mat chessboard() {
		int square = 40;
		// One more square than BOARD_SIZE in each direction, since a board with n inner corners
		// per row has n + 1 squares.
		int cols = (int) CalibSettingsDefault.BOARD_SIZE.width + 1;
		int rows = (int) CalibSettingsDefault.BOARD_SIZE.height + 1;
		// A 40 px white margin on every side adds 80 to each dimension.
		Mat board = new Mat(rows * square + 80, cols * square + 80, CvType.CV_8UC3, new Scalar(255, 255, 255));
		// Starting each row at r % 2 alternates the black squares; thickness -1 fills them, and
		// the -1 on the end point keeps each square 40 px wide.
		for (int r = 0; r < rows; r++)
			for (int c = (r % 2); c < cols; c += 2)
				Imgproc.rectangle(board, new Point(40 + c * square, 40 + r * square), new Point(40 + (c + 1) * square - 1, 40 + (r + 1) * square - 1), new Scalar(0, 0, 0), -1);
		double w = board.cols(), h = board.rows();
		// The four image corners move inward by 5 to 40 px, giving a slightly skewed view.
		Mat tilt = Imgproc.getPerspectiveTransform(new MatOfPoint2f(new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)),
				new MatOfPoint2f(new Point(30, 10), new Point(w - 30, 40), new Point(w - 10, h - 30), new Point(10, h - 5)));
		Mat view = new Mat();
		// The border value fills uncovered areas with white, so the margin stays white after
		// warping.
		Imgproc.warpPerspective(board, view, tilt, board.size(), Imgproc.INTER_LINEAR, 0, new Scalar(255, 255, 255));
		return view;
	}

	@Test
	public void findsTheCornersOfADrawnChessboardAndCalibrates() {
		Mat img = chessboard();
		CalibData data = new Calibrator().calibrate(img);
		// One image yields one rotation vector.
		assertEquals(1, data.rVecs.size());
		assertTrue("reprojection error " + data.reprojErrs, data.reprojErrs.get(0) < 0.5);
		// The calibration size equals the image size.
		assertEquals(img.size(), data.calibSize);
	}

	@Test(expected = Exception.class)
	public void frameWithoutBoardFails() {
		// A uniform frame has no corners to find, so calibrate is expected to throw.
		new Calibrator().calibrate(TestImages.uniform(200, 255));
	}
}
