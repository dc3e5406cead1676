/*
 * Exercises the deflicker and denoise filters end to end, and the rotate filter's crop rectangle.
 * The export test makes a synthetic clip with ffmpeg and runs it through JobProcessor. It then
 * compares input and output by pulling single frames back out with ffmpeg and measuring them with
 * OpenCV. frame, flicker and noise are those measuring helpers, and each call writes fresh PNGs
 * into the test folder.
 */
package org.op.video.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;

import org.junit.Test;
import org.op.opencv.CvTools;
import org.op.opencv.track.Trans2D;
import org.op.video.VideoTestApp;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.JobProcessor;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class MultiFrameFiltersTest {

	static Mat frame(File dir, String video, int n) throws Exception {
		// The select filter keeps only the frame whose index equals n, with the comma escaped for
		// the filter graph, and one frame is written to f<n>.png; extracting the same frame twice
		// overwrites that file.
		return CvTools.loadImage(VideoTestApp.ffmpeg("-i", video, "-vf", "select=eq(n\\," + n + ")", "-frames:v", "1",
				new File(dir, "f" + n + ".png").getAbsolutePath()));
	}

	/** brightness change from frame 20 to 21 */
	static double flicker(File dir, String video) throws Exception {
		// val[1] is the mean of the second channel; in a gray picture every channel carries the
		// same brightness, so one channel is enough.
		return Math.abs(Core.mean(frame(dir, video, 20)).val[1] - Core.mean(frame(dir, video, 21)).val[1]);
	}

	/** mean difference of frame 20 to its blurred copy, 0 for a flat picture */
	static double noise(File dir, String video) throws Exception {
		Mat m = frame(dir, video, 20), blurred = new Mat(), d = new Mat();
		Imgproc.GaussianBlur(m, blurred, new Size(5, 5), 0);
		Core.absdiff(m, blurred, d);
		return Core.mean(d).val[1];
	}

	@Test
	public void deflickerAndDenoiseInExport() throws Exception {
		File dir = VideoTestApp.start();
		// The clip is gray, 160x120, 2 s at 25 fps. Brightness 0.06 is added on odd frames only
		// (mod(n,2)), so frames 20 and 21 differ by that step. Temporal noise gives noise()
		// something to measure, and crf 5 keeps both effects through encoding.
		String in = VideoTestApp.ffmpeg("-f", "lavfi", "-i", "color=c=gray:size=160x120:rate=25:duration=2",
				"-vf", "noise=alls=12:allf=t,eq=brightness=0.06*mod(n\\,2):eval=frame", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-crf", "5",
				new File(dir, "flicker.mp4").getAbsolutePath());
		Job job = JobFactory.getInstance().getJob(in);
		job.getJobParts().getFlicker().setEnabled(true);
		job.getJobParts().getNoise().setEnabled(true);
		job.getJobParts().getNoise().setStrength(8);
		assertTrue(new JobProcessor(dir.getAbsolutePath()).process(job, true));
		String out = job.getOutputSettings().getWrittenOutputFile();
		// The output must cut the jump from frame 20 to 21 to under a third, and the blur residue
		// to under 60 percent, of the input's values.
		assertTrue(flicker(dir, out) < flicker(dir, in) / 3);
		assertTrue(noise(dir, out) < noise(dir, in) * 0.6);
	}

	@Test
	public void rotatedCropKeepsTheLargestFrameShapedRectangle() throws Exception {
		VideoTestApp.start();
		// a 1920x1080 frame turned by 5 degrees holds at most a 1668x938 rectangle of its shape
		Rectangle r = new FilterRotate(null).calcRect(1920, 1080, new Trans2D(0, 0, Math.toRadians(5)), true);
		// Each side may be off by up to 4 pixels.
		assertEquals(1668, r.width, 4);
		assertEquals(938, r.height, 4);
	}
}
