/*
 * Evens out brightness over time for frame index i. It sums the luma images of frames
 * i-window..i+window from a per-job exposure table, divides by a per-pixel count that
 * FilterFlickerMultiFramesSync.countThreshold fills, and subtracts the frame's gap from that mean
 * from the HSV value plane. The table is cached per job and rebuilt when a frame from another job
 * arrives. Errors are logged, and the frame stays unchanged unless the final copy was reached.
 */
package org.op.video.filter;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.op.video.analyzer.ExposureDifference;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartFlicker;
import org.op.video.processor.Image2Process;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Corrects the brightness of each image against the mean luma of its neighbouring frames.
 */
@Deprecated 
public class FilterFlicker extends FilterBase {

	public static final String COMPUTINGTIME = JavaApplication.getLabel("ctflicker");

	/**
	 * Exposure data indexed by frame index; empty until a job is seen.
	 */
	private ExposureDifference[] exposureDifferences = new ExposureDifference[0];
	/**
	 * Job the table was built for, compared by identity.
	 */
	private Job job = null;
	
	public FilterFlicker(JobPart jobPart) {
		super(jobPart);
	}	
	
	private void applyFlickerCorrection(int index, Mat src, Job job) {
		try {
			JobPartFlicker flickerParts = job.getJobParts().getFlicker();
			
			// Preset
			int windowSize = flickerParts.getWindow();
			int threshold = flickerParts.getThreshold();
			
			Mat currentImgMeanMat = CvTools.clone(exposureDifferences[index].getLumaImg());
			currentImgMeanMat.convertTo(currentImgMeanMat, CvType.CV_32FC1);
			
			JMat countMat = CvTools.createMat(currentImgMeanMat.size(), CvType.CV_32FC1);
			countMat.setTo(new Scalar(0));
			JMat meanMat = CvTools.createMat(currentImgMeanMat.size(), CvType.CV_32FC1);
			meanMat.setTo(new Scalar(0));

			// The window is clipped at zero at the start, and the loop stops at the table's end:
			// index 1 with window 3 covers frames 0..4.
			final int start = Math.max(0, index - windowSize);
			final int end = index + windowSize;
			FilterFlickerMultiFramesSync filterFlicker = new FilterFlickerMultiFramesSync(null);
			for (int t = start; t <= end; t++) {
				if (t >= exposureDifferences.length) break;
				JMat tmps = (JMat) CvTools.clone(exposureDifferences[t].getLumaImg());
				// Float
				tmps.convertTo(tmps, CvType.CV_32FC1);
				
				filterFlicker.countThreshold(tmps, currentImgMeanMat, threshold, countMat);
				
				Core.add(meanMat, tmps, meanMat);
				CvTools.release(tmps);
			}
			Core.divide(meanMat, countMat, meanMat);

			
			JMat tempMat = CvTools.createMat(currentImgMeanMat.size(), CvType.CV_32FC1);
			
			Core.subtract(currentImgMeanMat, meanMat, tempMat);
			
			// Dividing the count by itself gives 1 where any frame counted and 0 where none did,
			// since OpenCV's divide yields 0 for a zero divisor. The difference is therefore
			// cancelled at those pixels.
			Core.divide(countMat, countMat, countMat);
			Core.multiply(tempMat, countMat, tempMat);
			
			// The difference map is at luma-image resolution; it is scaled to frame size by
			// nearest neighbour and blurred 9x9 to soften the scaling steps.
			Imgproc.resize(tempMat, tempMat, src.size(), 0, 0, Imgproc.INTER_NEAREST);

			Imgproc.blur(tempMat, tempMat, new Size(9,9));
			
			CvTools.createMat();
			Mat hsv = CvTools.convertColorMode(src, Imgproc.COLOR_BGR2HSV);

			List<Mat> hsvBands = new ArrayList<>();

			Core.split(hsv, hsvBands);
			Mat scaleLuma = hsvBands.get(2);
			scaleLuma.convertTo(scaleLuma, CvType.CV_32FC1);
			// A pixel at value 140 whose luma sits 6 above the window mean becomes 134; converting
			// back to 8-bit saturates the result to 0..255.
			Core.subtract(scaleLuma, tempMat, scaleLuma);
			scaleLuma.convertTo(scaleLuma, CvType.CV_8UC1);
			Core.merge(hsvBands, hsv);
			
			Mat result = CvTools.convertColorMode(hsv, Imgproc.COLOR_HSV2BGR);
			// Copying into the caller's matrix corrects the frame without calling setMat.
			result.copyTo(src);

			CvTools.release(result);
			CvTools.release(hsv);
			CvTools.release(meanMat);
			CvTools.release(tempMat);
			CvTools.release(currentImgMeanMat);
			CvTools.release(countMat);
			CvTools.release(hsvBands);
			
		} catch (Exception err) {
			JavaApplication.log(err);
		}
	}

	@Override
	public String getComputingTimeProcess() {
		return COMPUTINGTIME;
	}
	
	@Override
	public void process(Image2Process img) {
		
		// The table is reset on a job change; if that throws, it falls back to empty.
		if (img.getJob() != job) {
			Job currentJob = img.getJob();
			try {
				this.job = currentJob;
				final List<ExposureDifference> exposureDifferencesList = new ArrayList<>();
				
				exposureDifferences = new ExposureDifference[exposureDifferencesList.size()];
				exposureDifferencesList.toArray(exposureDifferences);
			} catch (Exception err) {
				exposureDifferences = new ExposureDifference[0];
			}
		}
		// The job check runs before the enabled check, so the cache follows the current job even
		// when correction is off.
		if (!img.getJobParts().getFlicker().isEnabled()) return;
		applyFlickerCorrection(img.getIndex(), img.getMat(), img.getJob());

	}
	
}
