/*
 * Extracts the tone of a 2-second test video three ways: as WAV through the job, as MP3, and as
 * the original AAC stream through the extractor classes. Each result is read back with
 * VideoMetaReader to check its format, channels and a duration of about 2000 ms.
 */
package org.op.video.converting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.op.video.VideoTestApp;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.processor.ffmpeg.meta.AudioStreamInfo;
import org.op.video.processor.ffmpeg.meta.VideoInfo;
import org.op.video.processor.ffmpeg.meta.VideoMetaReader;

public class VideoAudioExtractorTest {

	/**
	 * Reads the file's metadata, checks the decoder format and the duration within 100 ms, and
	 * returns the audio stream for further checks.
	 */
	static AudioStreamInfo audio(Job job, File file, String format, long durationMs) throws Exception {
		VideoInfo info = new VideoMetaReader().getInfoSilent(job, file.getAbsolutePath(), null, null);
		assertEquals(format, info.getAudio().getDecoderFormat());
		assertEquals(durationMs, info.getDuration(), 100);
		return info.getAudio();
	}

	@Test
	public void extractWavMp3AndOriginal() throws Exception {
		File dir = VideoTestApp.start();
		Job job = JobFactory.getInstance().getJob(VideoTestApp.makeVideo(dir, "sound.mp4", 2));

		CountDownLatch extracted = new CountDownLatch(1);
		// startExtractAudioFile works asynchronously, so the test waits on a latch that
		// observersGotAudioFile counts down, for up to 30 s.
		job.observersGotAudioFile.add(extracted::countDown);
		job.startExtractAudioFile();
		assertTrue(extracted.await(30, TimeUnit.SECONDS));
		AudioStreamInfo wav = audio(job, job.getAudioFile(), "pcms16le", 2000);
		assertEquals(2, wav.getChannels());
		// The WAV holds 16-bit PCM in stereo at 12800 Hz.
		assertEquals(12800, wav.getSamplingRate());

		VideoAudioExtractor mp3 = new VideoAudioExtractorMp3(job);
		// The file name takes its extension from the extractor, so the name matches the format it
		// writes.
		File mp3File = new File(dir, "sound." + mp3.getExtension());
		mp3.extractAudio(mp3File);
		assertEquals(2, audio(job, mp3File, "mp3", 2000).getChannels());

		VideoAudioExtractor original = new VideoAudioExtractorOriginal(job);
		// The original extractor keeps the source's AAC stream, shown by the aac extension and the
		// aac decoder format read back below.
		assertEquals("aac", original.getExtension());
		File aacFile = new File(dir, "sound." + original.getExtension());
		original.extractAudio(aacFile);
		audio(job, aacFile, "aac", 2000);
	}
}
