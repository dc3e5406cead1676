package org.op.video.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.op.opencv.CvTools;
import org.op.video.VideoTestApp;
import org.op.video.job.codec.OutputCodec;
import org.op.video.processor.VideoProcessor;
import org.op.video.processor.ffmpeg.meta.VideoInfo;
import org.op.video.processor.ffmpeg.meta.VideoMetaReader;
import org.opencv.core.Core;
import org.opencv.core.Mat;

public class JobProcessorVideoTest {

	/** mean difference between the colour channels of the frame at 1 s, 0 for a grey picture */
	static double colourfulness(File dir, String video) throws Exception {
		Mat m = CvTools.loadImage(VideoTestApp.ffmpeg("-ss", "1", "-i", video, "-frames:v", "1", new File(dir, "frame.png").getAbsolutePath()));
		Mat d = new Mat();
		Core.absdiff(CvTools.getChannels(m).get(0), CvTools.getChannels(m).get(2), d);
		return Core.mean(d).val[0];
	}

	@Test
	public void exportDesaturatedMp4AndSpedUpSectionAsWebm() throws Exception {
		File dir = VideoTestApp.start();
		Job job = JobFactory.getInstance().getJob(VideoTestApp.makeVideo(dir, "clip.mp4", 3));
		job.getJobParts().getColor().setEnabled(true);
		job.getJobParts().getColor().setSaturation(0);
		job.getOutputSettings().setOutSize(80, 60);
		assertTrue(new JobProcessor(dir.getAbsolutePath()).process(job, true));
		String out = job.getOutputSettings().getWrittenOutputFile();
		VideoInfo mp4 = new VideoMetaReader().getInfoSilent(job, out, null, null);
		assertEquals("h264", mp4.getVideo().getDecoderFormat());
		assertEquals("aac", mp4.getAudio().getDecoderFormat());
		assertEquals(80, mp4.getVideo().getSize().width, 0);
		assertEquals(60, mp4.getVideo().getSize().height, 0);
		assertEquals(3000, mp4.getDuration(), 100);
		assertTrue(colourfulness(dir, job.getInputFile().getReadFileName()) > 20);
		assertTrue(colourfulness(dir, out) < 3);

		job.getOutputSettings().setOutCodec(OutputCodec.getCodec(OutputCodec.OUT_FORMAT_WEBM));
		job.getCutSections().get(0).setStartFrame(25);
		job.getCutSections().get(0).setEndFrame(75);
		job.getJobParts().getSpeed().setEnabled(true);
		job.getJobParts().getSpeed().setSpeed(2);
		assertTrue(new JobProcessor(dir.getAbsolutePath()).process(job, true));
		VideoInfo webm = new VideoMetaReader().getInfoSilent(job, job.getOutputSettings().getWrittenOutputFile(), null, null);
		assertEquals("vp8", webm.getVideo().getDecoderFormat());
		assertEquals("vorbis", webm.getAudio().getDecoderFormat());
		assertEquals(1000, webm.getDuration(), 100);
	}

	@Test
	public void webmWithAlphaTakesTheChosenQuality() throws Exception {
		File dir = VideoTestApp.start();
		Job job = JobFactory.getInstance().getJob(VideoTestApp.makeVideo(dir, "alpha.mp4", 2));
		job.getOutputSettings().setOutCodec(OutputCodec.getCodec(OutputCodec.OUT_FORMAT_WEBM_ALPHA));
		long[] sizes = new long[2];
		for (int i = 0; i < 2; i++) {
			job.getOutputSettings().getOutCodec().setQuality(i == 0 ? 1 : 100);
			assertTrue(new JobProcessor(dir.getAbsolutePath()).process(job, true));
			sizes[i] = new File(job.getOutputSettings().getWrittenOutputFile()).length();
		}
		assertTrue(sizes[0] + " vs " + sizes[1], sizes[0] * 2 < sizes[1]);
	}

	@Test
	public void aCancelBeforeTheProcessorBeginsWritesNoFile() throws Exception {
		File dir = VideoTestApp.start();
		Job job = JobFactory.getInstance().getJob(VideoTestApp.makeVideo(dir, "clip.mp4", 2));
		job.getOutputSettings().setOutputFolder(dir.getAbsolutePath());
		String[] before = dir.list();
		VideoProcessor processor = new VideoProcessor(job);
		processor.cancel();
		processor.process(true);
		assertArrayEquals(before, dir.list());
	}
}
