/*
 * Plays a job's audio track through a Java Sound clip kept in step with the video frame. init
 * checks the job's audio info, then on a worker thread either starts extracting the audio file,
 * running init again once the job reports it, or opens the file as a clip on the FX thread and
 * notifies obsAudioExtraction. Jobs whose audio is missing, undecodable or fails to open go into a
 * shared static list and are skipped afterwards. seek, mute and playPause do nothing until the
 * clip exists.
 */
package org.op.video.player;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

import org.op.tools.app.JavaApplication;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.ThreadTools;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.AudioExtractor;

public class VideoPlayerAudio {

	AudioInputStream audioStream = null;
	Clip clip = null;

	public final ArrayList<Delegs.VoidObserver> obsAudioExtraction = new ArrayList<Delegs.VoidObserver>();
	final Job job;

	private boolean playing = false;
	private boolean muted = false;

	/**
	 * Shared across instances; init returns at once for any job listed here.
	 */
	static CopyOnWriteArrayList<Job> unplayableJobs = new CopyOnWriteArrayList<Job>();
	AudioExtractor audioExtractor = null;

	public VideoPlayerAudio(Job job) {
		super();
		this.job = job;
	}

	public void dispose() {
		if (audioExtractor != null)
			audioExtractor.abort();
		if (clip != null) {
			clip.stop();
			clip.drain();
			clip.close();
			try {
				audioStream.close();
			} catch (IOException e) {
			}
		}
	}

	public boolean hasAudioClip() {
		return clip != null;
	}

	public void init() {
		if (unplayableJobs.contains(job)) {
			return;
		}
		// init audio
		if (job.getVideoInfo() == null || job.getVideoInfo().getAudio() == null
				|| !job.getVideoInfo().getAudio().isDecodable()) {
			unplayableJobs.add(job);
			return;
		}
		ThreadTools.runInThread(new Runnable() {
			@Override
			public final void run() {
				File audioFile;
				if ((audioFile = job.getAudioFile()) == null) {
					// The observer calls init again once the job has its audio file, which then
					// takes the branch that opens the clip.
					job.observersGotAudioFile.add(new Delegs.VoidObserver() {
						@Override
						public final void invoke() {
							init();
						}
					});

					audioExtractor = job.startExtractAudioFile();
				} else {
					Platform.runLater(new Runnable() {
						@Override
						public final void run() {
							try {
								if (audioFile != null) {
									audioStream = AudioSystem.getAudioInputStream(audioFile);
									AudioFormat format = audioStream.getFormat();
									DataLine.Info info = new DataLine.Info(Clip.class, format);
									clip = (Clip) AudioSystem.getLine(info);
									clip.open(audioStream);
									mute(false, 0);
									notifyAudioExtracted();
								}
							} catch (Exception e) {
								JavaApplication.log("Audio Error: " + audioFile.getName());
								// On any failure the job is marked unplayable and the audio file
								// is deleted.
								unplayableJobs.add(job);
								try {
									if (audioFile != null)
										audioFile.delete();
								} catch (Exception e2) {
								}
							}
						}
					});
				}
			}
		});
	}

	public boolean isPlaying() {
		return playing;
	}

	public void mute(boolean mute, int frame) {
		if (clip == null || mute == this.muted)
			return;
		muted = mute;

		BooleanControl mc = (BooleanControl) clip.getControl(BooleanControl.Type.MUTE);

		mc.setValue(muted);
		// Unmuting seeks again to the given frame so the audio resumes in step with the video.
		if (!muted)
			seek(frame);
	}

	public void playPause(boolean play, int frame) {
		if (clip != null) {
			if (play) {
				try {
					// Seeking before start lines the audio up with the requested frame; any
					// failure is ignored and leaves playing unchanged.
					seek(frame);
					clip.start();
					playing = true;
				} catch (Exception e) {
				}
			} else {
				clip.stop();
				playing = false;
			}
		}
	}

	/**
	 * sets the audio position to a specific frame
	 * 
	 * @param atFrame
	 */
	public void seek(int atFrame) {
		if (clip != null) {
			try {
				// Frame to microseconds: frame 50 at 25 fps gives 2,000,000, i.e. 2 seconds.
				clip.setMicrosecondPosition((long) (1e6 * atFrame / job.getFps()));
			} catch (Exception e) {
			}
		}
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	final void notifyAudioExtracted() {
		for (Delegs.VoidObserver o : obsAudioExtraction)
			o.invoke();
	}
}
