package org.op.video.filter;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.opencv.calibration.CalibData;
import org.op.opencv.calibration.Calibrator;
import org.op.opencv.profile.Camera;
import org.op.tools.app.JavaApplication;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPart;
import org.op.video.processor.Image2Process;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

public class FilterUndistort extends FilterBase {
	private static final String	undistortLabel	= JavaApplication.getLabel("ctundistort");
	
	private CalibData			calibData		= null;
	
	/**
	 * Counted after every frame that passes the enabled and empty checks, whether or not it was
	 * undistorted.
	 */
	private volatile int		frameCount		= 0;
	
	private Job					lastJob			= null;
	
	public FilterUndistort(JobPart jobPart) {
		super(jobPart);
	}
	
	public void calibrate(String chessboardDirectory) {
		Calibrator calibrator = new Calibrator();
		calibData = calibrator.calibrate(chessboardDirectory);
	}
	
	@Override
	public String getComputingTimeProcess() {
		return undistortLabel;
	}
	
	@Override
	public int getReferenceComputeTime() {
		return 100;
	}
	
	@Override
	public void process(Image2Process ip) {
		// set current cam...
		if (ip.getJob() != lastJob) {
			Job job = ip.getJob();
			try {
				lastJob = job;
				Camera currentCam = lastJob.getJobParts().getFisheye().getCamera();
				// A job without a camera keeps the previous calibration data.
				if (currentCam != null) {
					this.setCalibData(currentCam.getCalibData());
				}
			} catch (Exception e) {
				// lastJob is already set, so a failing job is not retried on later frames.
				JavaApplication.log(e);
			}
		}
		
		// checks of the job is set and valid!
		if (!ip.getJobParts().getFisheye().isEnabled()) {
			return;
		}
		if (CvTools.isEmpty(ip.getMat())) {
			return;
		}
		
		CalibData calib = calibData;
		// if the user wants another cam, we use the one from the meta...
		if (ip.getMeta("calibdata") != null) {
			calib = (CalibData) ip.getMeta("calibdata");
		}
		
		// only undistort when calibration data is available
		if (calib != null) {
			Mat out = undistort(ip.getMat(), calib, ip.getJobParts().getFisheye().getStrength());
			
			ip.setMat(out);
		}
		
		frameCount++;
	}
	
	public void setCalibData(CalibData calibData) {
		this.calibData = calibData;
	}
	
	/**
	 * apply undistort on the provided matrix
	 * @param src the "camera"-picture where to apply undistortion
	 * @param params the calibration data & distortion coefficient (!= null)
	 * @param strength factor applied to the distortion coefficients
	 * @return the undistored src-picture
	 */
	public Mat undistort(Mat src, CalibData params, double strength) {
		boolean needFix = false;
		
		FilterRotate fFix = new FilterRotate(getJobPart());
		
		// portrait frames are rotated to landscape before undistorting
		if (src.height() > src.width()) {
			// needs to fix
			needFix = true;
			fFix.rotate90(src);
		}
		
		Mat scaledCamera = params.getScaledCamera(src.size());
		
		// adjust the distortionCoeffs by the strength of the filter
		JMat coeffs = CvTools.clone(params.distortionCoeffs);
		// Strength 0 zeroes all coefficients, so no distortion is corrected; 1 applies the full
		// calibration.
		Core.multiply(coeffs, new Scalar(strength), coeffs);
		
		Mat und = CvTools.undistort(src, scaledCamera, coeffs);
		
		// fix rotation...
		if (needFix) {
			// rotate 270 degree...
			fFix.rotate90(und);
			fFix.rotate90(und);
			fFix.rotate90(und);
		}
		
		CvTools.release(coeffs);
		CvTools.release(scaledCamera);
		
		return und;
	}
	
}
