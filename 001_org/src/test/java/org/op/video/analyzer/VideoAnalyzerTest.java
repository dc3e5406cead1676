/*
 * Runs a whole job on a sideways-shaking clip made with ffmpeg and checks the analysis data that
 * feeds the stabiliser and the levels. A second test checks that the histogram crop handles bin
 * counts larger than an int can hold.
 */
package org.op.video.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.op.opencv.track.Trans2D;
import org.op.video.VideoTestApp;
import org.op.video.job.Job;
import org.op.video.job.JobAnalysisData;
import org.op.video.job.JobFactory;
import org.op.video.job.JobProcessor;

public class VideoAnalyzerTest {

	@Test
	public void analysisFeedsStabiliserAndLevels() throws Exception {
		// The application is set up once per JVM, and each call returns a new empty folder.
		File dir = VideoTestApp.start();
		// a picture that shakes sideways by up to 15 pixels, on grey levels 16..235
		String shaky = VideoTestApp.ffmpeg("-f", "lavfi", "-i", "testsrc=size=200x150:rate=25:duration=2", "-vf", "crop=160:120:20+15*sin(12*t):15",
				"-c:v", "libx264", "-pix_fmt", "yuv420p", new File(dir, "shaky.mp4").getAbsolutePath());
		Job job = JobFactory.getInstance().getJob(shaky);
		// Turning on the shake part makes the job need analysis, and after processing it no longer
		// does.
		job.getJobParts().getShake().setEnabled(true);
		assertTrue(job.getJobParts().needsAnalysis());

		assertTrue(new JobProcessor(dir.getAbsolutePath()).process(job, true));
		JobAnalysisData data = job.getAnalysisData();
		assertFalse(job.getJobParts().needsAnalysis());
		// There is one transform per frame, allowing a difference of one.
		assertEquals(job.getFramesCount(), data.getFrameTransList().size(), 1);
		double moved = 0;
		for (Trans2D t : data.getFrameTransList()) moved += Math.abs(t.getX());
		// The crop's x offset swings by 15*sin(12t) over 2 s, so the summed absolute x shifts must
		// exceed 50 px.
		assertTrue(moved > 50);
		// Frame 10 at 25 fps falls at 10/25 = 0.4 s.
		assertEquals(0.4, data.getFrameNumberTimestamp(10), 0.01);
		// testsrc uses grey levels 16 to 235, so on a 0 to 1 scale the minimum found lies above 0
		// and the maximum below 1.
		assertTrue(data.getHistogramMinMax().min > 0 && data.getHistogramMinMax().max < 1);
		assertTrue(job.getJobParts().getShake().getTransList().size() > 0);
		assertTrue(new File(job.getOutputSettings().getWrittenOutputFile()).length() > 0);
	}

	@Test
	public void histogramCropHandlesCountsBeyondIntRange() {
		// counts summed over a long video pass 2^31
		long[] histogram = new long[256];
		histogram[10] = 3_000_000_000L;
		histogram[200] = 3_000_000_000L;
		// Each bin holds 3e9, more than Integer.MAX_VALUE (2147483647), so int sums would
		// overflow. With peaks only at 10 and 200, the crop must be 10/255 to 200/255.
		MinMax crop = new FrameAnalyzerHistogram(FrameAnalyzerHistogram.DEFAULT_THRESHOLD, null).getHistogramCrop(histogram, 1000);
		assertEquals(10 / 255.0, crop.min, 1e-9);
		assertEquals(200 / 255.0, crop.max, 1e-9);
	}
}
