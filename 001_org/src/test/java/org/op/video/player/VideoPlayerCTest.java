package org.op.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.op.opencv.CvTools;
import org.op.video.VideoTestApp;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Core;
import org.opencv.core.Mat;

public class VideoPlayerCTest {

	static double difference(Mat a, Mat b) {
		Mat d = new Mat();
		Core.absdiff(a, b, d);
		return Core.mean(d).val[0];
	}

	@Test
	public void playerDeliversFilteredFrameAtPosition() throws Exception {
		File dir = VideoTestApp.start();
		String video = VideoTestApp.makeVideo(dir, "play.mp4", 2);
		Job job = JobFactory.getInstance().getJob(video);
		job.getJobParts().getColor().setEnabled(true);
		job.getJobParts().getColor().setSaturation(0);
		job.setPlayerCurrentFrame(25);
		BlockingQueue<PlayerShowingImageSet> shown = new LinkedBlockingQueue<>();
		VideoPlayerC player = VideoPlayerC.getInstance();
		player.setUi(new VideoPlayerUi() {
			public Job getJob() { return job; }
			public int getNrFrameToFetchBeforeCurrent() { return 0; }
			public int getPrefVideoWidth() { return 160; }
			public void handlePlayerResized() { }
			public void handlePlayingInRealtime(boolean realtime) { }
			public void hideLoadingImage() { }
			public boolean isAudioPlay() { return false; }
			public void setIsLoading(boolean hide) { }
			public void setIsPlaying(boolean playing, boolean updateVideoPlayer) { }
			public void setIsPlayingSound(boolean hide) { }
			public void showImage(PlayerShowingImageSet fr) { shown.add(fr); }
			public void updateFilters() { }
			public void updateSlider() { }
		});

		PlayerShowingImageSet frame = shown.poll(30, TimeUnit.SECONDS);
		assertNotNull(frame);
		assertEquals(25, job.getPlayerCurrentFrame());
		Mat original = frame.getOriginalMat();
		Mat filtered = FxCvTools.getMat(frame.getFiltered().getImg());
		assertEquals(160, filtered.width());
		Mat at25 = CvTools.loadImage(VideoTestApp.ffmpeg("-i", video, "-vf", "select=eq(n\\,25)", "-frames:v", "1", new File(dir, "25.png").getAbsolutePath()));
		Mat at0 = CvTools.loadImage(VideoTestApp.ffmpeg("-i", video, "-frames:v", "1", new File(dir, "0.png").getAbsolutePath()));
		assertTrue(difference(original, at25) < difference(original, at0));
		assertTrue(difference(CvTools.getChannels(original).get(0), CvTools.getChannels(original).get(2)) > 20);
		assertTrue(difference(CvTools.getChannels(filtered).get(0), CvTools.getChannels(filtered).get(2)) < 3);
		player.stop();
	}
}
