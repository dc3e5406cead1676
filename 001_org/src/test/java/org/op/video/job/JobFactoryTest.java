/*
 * Checks what JobFactory.getJob derives from its input. For a video it checks timing, size, frame
 * count, audio and the thumbnail. For a photo it checks the image flag, size and thumbnail, and a
 * file with no media must raise JobCreateException.
 */
package org.op.video.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.op.video.VideoTestApp;

public class JobFactoryTest {

	@Test
	public void importVideoPhotoAndOther() throws Exception {
		File dir = VideoTestApp.start();
		Job video = JobFactory.getInstance().getJob(VideoTestApp.makeVideo(dir, "in.mp4", 2));
		// 2 s at 25 fps gives 50 frames; the duration may differ by up to 100 ms.
		assertEquals(2000, video.getDurationMs(false, false), 100);
		assertEquals(160, video.getOriginalSize().width, 0);
		assertEquals(120, video.getOriginalSize().height, 0);
		assertEquals(25, video.getFps(), 0.01);
		assertEquals(50, video.getFramesCount());
		assertNotNull(video.getVideoInfo().getAudio());
		// Both sources are 4:3 (160x120 and 320x240), so a thumbnail THUMB_WIDTH wide is three
		// quarters of that high.
		assertEquals(Job.THUMB_WIDTH * 3 / 4, video.getThumbnail().getMat().height());
		assertEquals(1, video.getCutSections().size());

		Job photo = JobFactory.getInstance().getJob(VideoTestApp.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1",
				new File(dir, "in.jpg").getAbsolutePath()));
		assertTrue(photo.getInputFile().isImage());
		assertEquals(320, photo.getOriginalSize().width, 0);
		assertEquals(Job.THUMB_WIDTH * 3 / 4, photo.getThumbnail().getMat().height());

		File text = new File(dir, "notes.txt");
		Files.write(text.toPath(), "no media".getBytes());
		// Only JobCreateException lets the test pass; any other exception fails it.
		try {
			JobFactory.getInstance().getJob(text.getAbsolutePath());
			fail("a text file gave a job");
		} catch (JobCreateException e) {
		}
	}
}
