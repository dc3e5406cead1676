/*
 * Fetches one frame of a job's video by frame number, optionally runs the job's filters on it, and
 * can save it as an image file. getFrame turns the frame number into a timestamp and reads that
 * frame. filter wraps the Mat in an Image2Process carrying the job's cut section and fisheye
 * calibration, then runs a one-off QpImageFilterer with the job's filter list. Errors are logged
 * and give null or false.
 */
package org.op.video.processor.ffmpeg;

import java.io.File;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.profile.Camera;
import org.op.tools.app.JavaApplication;
import org.op.tools.misc.StringTools;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.op.video.processor.ffmpeg.meta.VideoFrameReader;
import org.op.video.processor.image.QpImageFilterer;
import org.opencv.core.Mat;

public class VideoPlayerFrameSaver {

	public Mat filter(final Mat mat, final Job job, final int frameNr) {
		final List filters = job.getFilters(true);
		final Image2Process img2Process = new Image2Process(0, frameNr, mat, job);
		img2Process.setCutSectionFromJob();
		
		final Camera cam;
		if((cam = job.getJobParts().getFisheye().getCamera()) != null) {
			// Calibration is attached only when the fisheye part has a camera.
			img2Process.setMeta("calibdata", cam.getCalibData());
		}
		
		final QpImageFilterer filterer = new QpImageFilterer(null, 1, filters);
		filterer.filter(img2Process);
		return img2Process.getMat();
	}
	
	public Mat getFrame(final Job job, final int frameNr, final boolean applyFilters) {
		try {
			// Example: frame 50 at 25 fps gives 2000 ms; fractional milliseconds are cut off.
			final int currentTs = (int) (frameNr / job.getFps() * 1000d);
			final VideoFrameReader reader = new VideoFrameReader(job);
			Mat mat = reader.getFrame(StringTools.getMsToTimeString(currentTs));
			if(applyFilters) mat = filter(mat, job, frameNr);
			return mat;
		}
		catch(final Exception e) {
			JavaApplication.log(e);
			return null;
		}
	}

	public boolean saveFrame(final Job job, final int frameNr, final boolean applyFilters, final File output) {
		try {
			final Mat mat = getFrame(job, frameNr, applyFilters);
			// Gives false both when the frame could not be read and when saving fails.
			return mat != null && CvTools.saveImg(mat, output);
		}
		catch(final Exception e) {
			JavaApplication.log(e);
			return false;
		}
	}
}
