package org.op.video.processor.ffmpeg.execute;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.op.video.VideoTestApp;

public class FfMpegExecutorTest {

	@Test(timeout = 20000)
	public void findsSystemFfmpegAndGivesUpAfterFailedStarts() throws Exception {
		VideoTestApp.start();
		assertTrue(new FfMpegExecutor().isFfMpegInstalled());

		FfMpegExecutor missing = new FfMpegExecutor();
		missing.ffExecutablePath = "/nonexistent/ffmpeg";
		try {
			missing.execute(true, "missing");
			fail("a missing program started");
		} catch (Exception e) {
		}
		assertFalse(missing.isAlive());
	}
}
