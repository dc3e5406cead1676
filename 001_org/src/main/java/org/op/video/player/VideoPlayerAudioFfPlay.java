/*
 * Plays a job's audio by launching an external ffplay process without a display, started at the
 * time of a given frame. Each play or stop destroys the current process first, so at most one
 * runs; muting stops playback, and unmuting restarts it at the given frame.
 */
package org.op.video.player;

import org.op.tools.misc.StringTools;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.QpVideoFramesReaderBase;
import org.op.video.processor.ffmpeg.execute.FfPlayExecutor;

public class VideoPlayerAudioFfPlay {

	private Job job;
	private boolean playing = false;
	private boolean muted = false;
	private FfPlayExecutor executor = null;

	public VideoPlayerAudioFfPlay(Job job) {
		this.job = job;
	}

	private void destroyExecutor() {
		try {
			executor.destroy(false);
		} catch (Exception e) {

		}
	}

	public void dispose() {
		destroyExecutor();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Also ends the process if the object is garbage collected without dispose.
		destroyExecutor();
	}

	public boolean hasAudioClip() {
		try {
			return job.getVideoInfo().getAudio() != null;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public void mute(boolean mute, int frame) {
		if (!hasAudioClip() || mute == this.muted)
			return;
		muted = mute;

		if (muted)
			playPause(false, 0);
		else
			playPause(true, frame);
	}

	public void playPause(boolean play, int frame) {
		// Calls that would not change the playing state are ignored, so a repeated play does not
		// restart the process.
		if (!hasAudioClip() || play == playing)
			return;
		destroyExecutor();

		if (play) {
			try {
				// Negative timestamps are clamped to 0 so -ss always gets a valid start.
				long ms = Math.max(QpVideoFramesReaderBase.getMsTimeStamp(frame, job), 0L);
				String time = StringTools.getMsToTimeString(ms);
				executor = FfPlayExecutor.create();
				executor.addArgument("-nodisp");
				executor.addArgument("-ss");
				executor.addArgument(time);
				executor.addArgument("-i");
				executor.addArgument(job.getInputFile().getReadFileName());

				System.out.println("Audio play at " + time);
				executor.execute(true, "audio");
				playing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("Audio stop");
			playing = false;
		}
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
