package org.op.opencv.calibration;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Estimates camera intrinsics from chessboard images of the board size set in
 * CalibSettingsDefault.
 */
public class Calibrator {

	/**
	 * Runs the calibration on a set of images.
	 * @param calibImgs Detected chessboard corners of each calibration image.
	 * @param size Size of the calibration images.
	 * @return The resulting calibration.
	 */
	private static CalibData runCalibration(List<Mat> calibImgs, Size size) {
		List<Mat> rVecs = new ArrayList<>();
		List<Mat> tVecs = new ArrayList<>();
		Mat camera = Mat.eye(3, 3, CvType.CV_64F);
		// get returns a copy of the element, so this line does not change the matrix.
		camera.get(0, 0)[0] = 1d;
		Mat distCoeffs = Mat.zeros(8, 1, CvType.CV_64F);

		List<Mat> objectPoints = new ArrayList<Mat>();
		// Every view uses the same board model, one copy per image, matching the image point lists
		// by index.
		for (int i = 0; i < calibImgs.size(); i++)
			objectPoints.add(CalibSettingsDefault.getCorners3f());
		
		Calib3d.calibrateCamera(objectPoints, calibImgs,
				size, camera, distCoeffs, rVecs, tVecs);

		// Values outside the finite range, such as NaN or infinity, make the result fall back to
		// the ideal mockup.
		boolean ok = Core.checkRange(camera)
				&& Core.checkRange(distCoeffs);
		List<Float> reprojErrs = new ArrayList<Float>();
		// Per-image errors are filled in either way, though they are dropped if the mockup is
		// returned.
		computeReprojectionError(objectPoints, calibImgs, rVecs, tVecs, camera,
				distCoeffs, reprojErrs);

		if(ok)
			return new CalibData(camera, distCoeffs, rVecs, tVecs, reprojErrs, size);
		return CalibData.getMockupCalibration(size);
	}

	/**
	 * Runs the calibration on a single frame.
	 * @param frame Frame showing the calibration chessboard.
	 * @return Returns a CalibData object.
	 */
	public CalibData calibrate(Mat frame) {

		List<Mat> images = new ArrayList<>();
		images.add(findChessboardCorners(frame));
		return runCalibration(images, frame.size());

	}

	/**
	 * Runs the calibration on a single given image.
	 * @param file path of the image on which the calibration will be run.
	 * @return Returns a CalibData object.
	 */
	public CalibData calibrate(String file) {
		return calibrate(new String[]{file});	
	}

	/**
	 * Runs the calibration on the given images.
	 * @param files paths of the images on which the calibration will be run.
	 * @return Returns a CalibData object.
	 */
	public CalibData calibrate(String[] files) {

		List<Mat> src = CvTools.loadImages(files, Imgcodecs.CV_LOAD_IMAGE_COLOR);
		List<Mat> images = new ArrayList<>();
		
		for(int i = 0; i < src.size(); i++)
			images.add(findChessboardCorners(src.get(i)));
		
		// An empty file list throws here; the size of the first image is used for all of them.
		return runCalibration(images, src.get(0).size());

	}

	private static double computeReprojectionError(List<Mat> objectPoints,
			List<Mat> imagePoints, List<Mat> rvecs, List<Mat> tvecs,
			Mat cameraMatrix, Mat distCoeffs, List<Float> reprojErrs) {
		MatOfPoint2f imagePoints2Mat = new MatOfPoint2f();
		int totalPoints = 0;
		double totalErr = 0;

		for (int i = 0; i < objectPoints.size(); i++) {
			MatOfPoint3f objectPointMat = (MatOfPoint3f) objectPoints.get(i);
			Calib3d.projectPoints(objectPointMat, rvecs.get(i), tvecs.get(i),
					cameraMatrix, new MatOfDouble(distCoeffs),
					imagePoints2Mat);

			double err = Core.norm(imagePoints.get(i), imagePoints2Mat,
					Core.NORM_L2);

			// Points per view is the product of the Mat's width and height, so an N by 1 point
			// list counts N.
			int points = (int) (objectPoints.get(i).size().height * objectPoints
					.get(i).size().width);
			// Per-view RMS: an L2 norm of 10 over 100 points gives sqrt(100 / 100) = 1 pixel.
			reprojErrs.add((float) Math.sqrt(err * err / points));
			totalErr += err * err;
			totalPoints += points;
		}

		// Overall RMS across all points; with no views this is 0 / 0, giving NaN.
		return Math.sqrt(totalErr / totalPoints);
	}

	private static MatOfPoint2f findChessboardCorners(Mat frame) {
		MatOfPoint2f img_corners = new MatOfPoint2f();
		// The result of detection is not checked, so a frame without a board still goes on to
		// refinement.
		Calib3d.findChessboardCorners(frame, CalibSettingsDefault.BOARD_SIZE,
				img_corners, 11);
		Mat grayFrame = CvTools.convertColorMode(frame, Imgproc.COLOR_BGR2GRAY);
		// Refines corners to sub-pixel accuracy in an 11x11 window, stopping after 30 iterations
		// or a change below 0.1.
		Imgproc.cornerSubPix(grayFrame, img_corners, new Size(11, 11),
				new Size(-1, -1), new TermCriteria(TermCriteria.EPS
						+ TermCriteria.COUNT, 30, 0.1));
		CvTools.release(grayFrame);
		return img_corners;
	}


}
