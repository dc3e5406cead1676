/*
 * Holds a camera intrinsic matrix, five distortion coefficients, optional per-image rotation and
 * translation vectors and reprojection errors, and the image size they belong to. Instances come
 * from a finished calibration, from a parameter map, or as an ideal mockup with zero distortion.
 * getScaledCamera adapts the intrinsics to another resolution, and toString dumps everything as
 * text.
 */
package org.op.opencv.calibration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.op.opencv.CvTools;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;

public class CalibData {

	public final Mat camera;
	public final Mat distortionCoeffs;
	public final List<Mat> rVecs, tVecs;
	public final List<Float> reprojErrs;
	public final Size calibSize;

	/**
	 * Returns a mockup calibration for the given size.
	 */
	public static CalibData getMockupCalibration(Size size) {
		// The mockup has an ideal camera, zero distortion and empty per-image lists.
		Mat camera = createIdealCamera(size);
		Mat distortionCoeffs = CvTools.createMat(5, 1, CvType.CV_32F, new Scalar(0d));
		List<Mat> rVecs = new ArrayList<>();
		List<Mat> tVecs = new ArrayList<>();
		List<Float> reprojErrs = new ArrayList<>();

		return new CalibData(camera, distortionCoeffs, rVecs, tVecs, reprojErrs, size);
	}

	/**
	 * Returns an ideal camera matrix for the given size.
	 */
	private static Mat createIdealCamera(Size size) {
		// Both focal lengths take the larger side and the principal point sits at the centre. For
		// 640x480 that gives fx = fy = 640, cx = 320 and cy = 240.
		Mat idealCamera = CvTools.createMat(3, 3, CvType.CV_32F);

		idealCamera.put(0, 0, Math.max(size.width, size.height));
		idealCamera.put(0, 1, 0);
		idealCamera.put(0, 2, size.width / 2d);
		idealCamera.put(1, 0, 0);
		idealCamera.put(1, 1, Math.max(size.width, size.height));
		idealCamera.put(1, 2, size.height / 2d);
		idealCamera.put(2, 0, 0);
		idealCamera.put(2, 1, 0);
		idealCamera.put(2, 2, 1);

		return idealCamera;
	}

	/**
	 * Expects the keys w, h, fx, fy, cx, cy, k1, k2, p1, p2 and k3. A missing key yields null, and
	 * unboxing it throws a NullPointerException.
	 */
	public CalibData(HashMap<String, Double> calibParams) {
		// The per-image lists stay null here, so toString prints no vectors for objects built this
		// way.
		this.rVecs = null;
		this.tVecs = null;
		this.reprojErrs = null;
		
		calibSize = new Size(calibParams.get("w"), calibParams.get("h"));
		
		// Starts from the ideal camera so the skew and bottom-row entries are set before the map
		// values overwrite the focal lengths and centre.
		camera = createIdealCamera(calibSize);
		camera.put(0, 0, calibParams.get("fx"));
		camera.put(1, 1, calibParams.get("fy"));
		camera.put(0, 2, calibParams.get("cx"));
		camera.put(1, 2, calibParams.get("cy"));
		
		distortionCoeffs = CvTools.createMat(5, 1, CvType.CV_32F, new Scalar(0d));
		// The order k1, k2, p1, p2, k3 follows OpenCV's five-coefficient distortion layout.
		distortionCoeffs.put(0, 0, calibParams.get("k1"));
		distortionCoeffs.put(1, 0, calibParams.get("k2"));
		distortionCoeffs.put(2, 0, calibParams.get("p1"));
		distortionCoeffs.put(3, 0, calibParams.get("p2"));
		distortionCoeffs.put(4, 0, calibParams.get("k3"));
	}

	public CalibData(Mat camera, Mat distortionCoeffs, List<Mat> rVecs, List<Mat> tVecs, List<Float> reprojErrs, Size calibSize) {
		this.camera = camera;
		this.distortionCoeffs = distortionCoeffs;
		this.rVecs = rVecs;
		this.tVecs = tVecs;
		this.reprojErrs = reprojErrs;
		this.calibSize = calibSize;
	}
	
	public Mat getScaledCamera(Size targetSize) {
		
		// Works on a copy, so this object's camera stays unchanged.
		Mat targetCamera = CvTools.createMat(camera.rows(), camera.cols(), camera.type());
		camera.copyTo(targetCamera);
		
		// Calibrated at 640x480 and targeted at 1280x720, the ratios are 2 and 1.5, so fx 640
		// becomes 1280, cx 320 becomes 640, fy 640 becomes 960 and cy 240 becomes 360.
		double xRatio = targetSize.width / calibSize.width;
		double yRatio = targetSize.height / calibSize.height;
		
		targetCamera.put(0, 0, camera.get(0, 0)[0] * xRatio);
		targetCamera.put(1, 1, camera.get(1, 1)[0] * yRatio);
		targetCamera.put(0, 2, camera.get(0, 2)[0] * xRatio);
		targetCamera.put(1, 2, camera.get(1, 2)[0] * yRatio);
		
		return targetCamera;
	}

	@Override
	public String toString() {
		StringBuilder strCalib = new StringBuilder();
		strCalib.append("Camera: ");
		strCalib.append(System.lineSeparator());
		strCalib.append(camera.dump());
		strCalib.append(System.lineSeparator());
		strCalib.append(System.lineSeparator());
		strCalib.append("Distortion coeffs: ");
		strCalib.append(System.lineSeparator());
		strCalib.append(distortionCoeffs.dump());
		strCalib.append(System.lineSeparator());
		strCalib.append(System.lineSeparator());
		strCalib.append("Reprojection errors: ");
		strCalib.append(System.lineSeparator());
		// Prints "null" for objects built from a parameter map.
		strCalib.append(reprojErrs);
		strCalib.append(System.lineSeparator());
		strCalib.append(System.lineSeparator());
		strCalib.append("T vecs: ");
		strCalib.append(System.lineSeparator());
		for (Mat tvec : tVecs == null ? new ArrayList<Mat>() : tVecs) {
			strCalib.append(tvec.dump());
			strCalib.append(System.lineSeparator());
		}
		strCalib.append(System.lineSeparator());
		strCalib.append(System.lineSeparator());
		strCalib.append("R vecs: ");
		strCalib.append(System.lineSeparator());
		for (Mat rvec : rVecs == null ? new ArrayList<Mat>() : rVecs) {
			strCalib.append(rvec.dump());
			strCalib.append(System.lineSeparator());
		}
		strCalib.append(System.lineSeparator());
		strCalib.append(System.lineSeparator());
		return strCalib.toString();
	}

}
