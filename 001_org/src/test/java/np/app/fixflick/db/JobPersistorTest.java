/*
 * Checks that settings and analysis data saved through JobPersistor come back for a new job of a
 * copy of the same file. It also checks that meta thumbnails, meta text and video thumbnails
 * cached in the database are returned for later jobs. Each test opens its own database through
 * TestDatabase, which installs the cached readers and writers the jobs use.
 */
package np.app.fixflick.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.op.opencv.CvTools;
import org.op.video.VideoTestApp;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.meta.CachedTumbnail;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Scalar;
import org.opencv.core.Size;

public class JobPersistorTest {

	/** the same file (name and size) in another folder */
	private static String copy(String file) throws Exception {
		// A fresh temporary folder keeps the file name while changing the path, so a match cannot
		// rest on the full path.
		File copy = new File(Files.createTempDirectory("copy").toFile(), new File(file).getName());
		Files.copy(new File(file).toPath(), copy.toPath());
		return copy.getAbsolutePath();
	}

	@Test
	public void settingsAndAnalysisDataComeBackForANewJobOfTheSameFile() throws Exception {
		TestDatabase.open("jobs");
		File dir = Files.createTempDirectory("jobs").toFile();
		// The second name contains an apostrophe, so storing and matching must cope with that
		// character.
		for (String name : new String[] { "clip.mp4", "it's.mp4" }) {
			String file = VideoTestApp.makeVideo(dir, name, 2);
			Job job = JobFactory.getInstance().getJob(file, JobPersistor.getInstance());
			// A new file starts out not interlaced, so a true value later can only come from the
			// stored job.
			assertFalse(job.isInterlaced());
			job.setInterlaced(true);
			HashMap<Integer, Double> timestamps = new HashMap<>();
			timestamps.put(1, 0.04);
			job.getAnalysisData().setFrameNumberTimestamps(timestamps);
			// Saving happens in the background; waiting until the analysis data is no longer dirty
			// keeps the second lookup from running before the write.
			TestDatabase.waitFor(() -> !job.getAnalysisData().isDirty());

			Job again = JobFactory.getInstance().getJob(copy(file), JobPersistor.getInstance());
			assertTrue(name, again.isInterlaced());
			// Tolerance 0: the timestamp stored for frame 1 must come back exactly as 0.04.
			assertEquals(name, 0.04, again.getAnalysisData().getFrameNumberTimestamp(1), 0);
		}
	}

	@Test
	public void metaThumbnailsAndVideoThumbnailsAreCached() throws Exception {
		TestDatabase.open("cache");
		File dir = Files.createTempDirectory("cache").toFile();
		// ffmpeg's test source writes a single 320x240 frame as a JPEG whose name holds an
		// apostrophe.
		Job photo = JobFactory.getInstance().getJob(VideoTestApp.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1",
				new File(dir, "bob's.jpg").getAbsolutePath()));
		CachedTumbnail cached = new JobCachedMetaReader().readMetaThumbnail(photo);
		assertTrue(cached.isImage());
		assertEquals(new Size(320, 240), cached.origSize);
		// The cached thumbnail is 200x150 while the original size stays 320x240; both have a 4:3
		// ratio.
		assertEquals(new Size(200, 150), cached.mat.size());
		new JobCachedMetaWriter().writeMetaTxt(photo, "<root><model>Bob's</model></root>");
		assertEquals("<root><model>Bob's</model></root>", new JobCachedMetaReader().readMetaTxt(photo));

		String video = VideoTestApp.makeVideo(dir, "bob's.mp4", 2);
		Job job = JobFactory.getInstance().getJob(video);
		// Two 128-wide, 72-high thumbnails are added, one black and one white.
		job.getVideoThumbnails().addTn(CvTools.createMat(72, 128, CvType.CV_8UC3, new Scalar(0, 0, 0)));
		job.getVideoThumbnails().addTn(CvTools.createMat(72, 128, CvType.CV_8UC3, new Scalar(255, 255, 255)));
		Job again = JobFactory.getInstance().getJob(copy(video));
		assertEquals(new Size(128, 72), again.getVideoThumbnails().getTn(0).size());
		// A mean within 5 of 0 at index 0 and within 5 of 255 at index 10 shows the black and
		// white thumbnails came back from the cache for the copy.
		assertEquals(0, Core.mean(again.getVideoThumbnails().getTn(0)).val[0], 5);
		assertEquals(255, Core.mean(again.getVideoThumbnails().getTn(10)).val[0], 5);
	}
}
