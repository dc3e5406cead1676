/*
 * A single shared player that plays a Job's frames through whichever VideoPlayerUi is current. The
 * constructor starts a background thread that runs until dispose: it times each frame from the
 * job's fps and cut-section speed, then shows the current frame from the frames cache and advances
 * showFrameIndex. A cache miss or fetch error restarts buffering at the current index. Most
 * methods that take a UI do nothing unless it is the current one, and setUi replaces the UI, the
 * buffer and the audio player together. Audio play, pause and mute follow the video state.
 */
package org.op.video.player;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.app.JavaApplication;
import org.op.tools.numbers.MathTools;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.ThreadTools;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobParts;

public class VideoPlayerC {

	/**
	 * Created when the class loads, so the playback thread starts then.
	 */
	private static VideoPlayerC instance = new VideoPlayerC();

	public synchronized static VideoPlayerC getInstance() {
		return instance;
	}

	/**
	 * Each listener is called with the new index every time setFrameIndex runs, on whichever
	 * thread changed it, the playback thread included.
	 */
	public List<Delegs.IntObserver> observersShowingFrameChanged = new ArrayList<Delegs.IntObserver>();

	protected volatile boolean				isFiltersRecalcRequired	= true;
	protected volatile boolean				isRecalculatingFilters	= false;

	/**
	 * The pending flag is cleared before applyFilters runs, so a request that arrives during the
	 * run sets it again. The check at the end then sees it and runs updateImage, which starts
	 * another pass on a new thread.
	 */
	private final Runnable					recalcFiltersTask		= new Runnable() {
																		@Override
																		public final void run() {
																			try {
																				if (VideoPlayerC.this.isFiltersRecalcRequired) {
																					VideoPlayerC.this.isFiltersRecalcRequired = false;
																					VideoPlayerC.this.isRecalculatingFilters = true;
																					VideoPlayerC.this.applyFilters();
																					VideoPlayerC.this.isRecalculatingFilters = false;
																				}
																				if (VideoPlayerC.this.isFiltersRecalcRequired) {
																					updateImage();
																				}
																			} catch (final Exception e) {
																				JavaApplication.log(e);
																				// Keeps the recalculation pending after a failure
																				// so the next request retries it.
																				VideoPlayerC.this.isFiltersRecalcRequired = true;
																			} finally {
																				// Reset here as well, so the flag cannot stay true
																				// when applyFilters throws.
																				VideoPlayerC.this.isRecalculatingFilters = false;
																			}
																		}
																	};
	protected volatile boolean				isPlaying				= false;
	protected volatile boolean				disposed				= false;
	/**
	 * While false, the playback loop shows a frame even when paused. Changing the UI, reapplying
	 * filters or restarting buffering clears it.
	 */
	private volatile boolean				firstFrameShown			= false;

	protected boolean						isPreviewFilters		= true;
	private VideoFramesBuffer				framesBuffer;
	/**
	 * Guards the frame-show step and setUi, so a UI swap never happens in the middle of showing a
	 * frame.
	 */
	private final Object					lock					= new Object();
	private Job								job						= null;
	/**
	 * Index of the next frame to show. After frame n is shown it holds n + 1.
	 */
	private int								showFrameIndex			= 0;
	/**
	 * Together with playStartTimeMillis, this is the point that every frame's due time is measured
	 * from.
	 */
	private int								playStartFrameIndex		= 0;
	private float							aspectRatio				= 1;
	private boolean							sound					= false;
	private VideoPlayerUi					ui						= null;
	private VideoPlayerAudio				audioPlayer				= null;
	/**
	 * Set when buffering pauses audio that was playing, so audio resumes on the first frame shown
	 * after buffering.
	 */
	private boolean							audioPlayPending		= false;

	/**
	 * True after a frame has been advanced past. applyFilters uses it to step back and re-render
	 * that same frame.
	 */
	protected boolean						isFramePlayed			= false;
	/**
	 * Defaults to 1 so the end-of-video index clamp stays at 0 or above before any job is set.
	 */
	private int								jobFramesCount			= 1;
	private EndOfVideoHandling				endOfVideoHandling		= new EndOfVideoHandlingDefault();
	private final ArrayList<Long>			playTimestamps			= new ArrayList<Long>();
	private long							playStartTimeMillis		= 0;
	private int								userRequestedStartFrameIndex	= -1;

	private VideoPlayerC() {
		final VideoPlayerC self = this;

		this.framesBuffer = VideoFramesBuffer.getNew();

		// Runs under the lock. A null frame returns without advancing, so the next loop pass asks
		// for the same index again.
		final Runnable showFrameTask = new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (self.lock) {
						if (self.job == null) { return; }
						if (self.endOfVideoHandling.isReachedEndOfVideo(self)) {
							self.endOfVideoHandling.handleEndOfVideoWhilePlaying(self);
							return;
						}
						if (self.isPlaying || !self.firstFrameShown) {

							PlayerShowingImageSet fr = null;
							try {
								fr = self.fetchCurrentFrame();
							} catch (final Exception e) {
								// When the buffer has not finished, a failed fetch restarts
								// buffering at the frame that failed.
								if (!self.framesBuffer.isFinished()) startBufferingFrom(self.showFrameIndex);
							}
							if (fr == null) return;

							if (self.ui != null) self.ui.setIsLoading(false);

							// This must run before firstFrameShown is set, because thrPlayAudio
							// resumes audio only while it is still false.
							self.thrPlayAudio();

							self.setFirstFrameShown(self.getUi(), true);

							self.advanceAndShowFrame(fr);
						}
					}
				} catch (final Exception e) {
					JavaApplication.log(e);
				}
			}
		};

		Thread thread = ThreadTools.getThread(new Runnable() {

			@Override
			public void run() {
				while (!self.disposed) {
					int playInterval;
					if (self.job != null) {
						// Speed comes from the enabled cut section at the current frame. For
						// example, 25 fps at speed 2 gives 1000 / 50 = 20 ms, and speed 1 gives 40
						// ms.
						double speedFactor = 1.0;
						// Use merged jobparts from cut section effective at currently showing frame
						if (self.job.isChangeSpeed(true)) {
							final CutSection cut = self.job.getCutSections().getEnabledCutSectionAtFrameIndex(self.showFrameIndex);
							if (cut != null) {
								final JobParts parts = cut.getMergedJobParts();
								if (parts != null && parts.getSpeed().isEnabled()) {
									speedFactor = parts.getSpeed().getSpeed();
								}
							}
						}
						playInterval = (int) (1000d / (self.job.getFps() * speedFactor));
					} else {
						playInterval = 100;
					}

					// For example, play starts at frame 100 at time T with a 40 ms interval. Frame
					// 103 is then due at T + 120. A speed change rescales the whole offset, not
					// only the frames after it.
					final long timestampAtCurrentFrame = self.playStartTimeMillis + (playInterval * (self.showFrameIndex - self.playStartFrameIndex));
					final long nowTs = System.currentTimeMillis();

					if (!self.isPlaying) {
						ThreadTools.sleep(200);
					} else {
						final int nrMsToNextFrame = (int) (timestampAtCurrentFrame - nowTs);
						// Wakes 10 ms early. The value is negative when the frame is already
						// overdue.
						final int sleepDuration = nrMsToNextFrame - 10;
						if (sleepDuration > 0) {
							ThreadTools.sleep(sleepDuration);
						}
						if (self.ui != null) {
							// canPlayAhead is true here when the loop is at least 200 ms behind
							// and over a second of frames remains, so that is reported as not real
							// time. For example, a frame due 250 ms ago gives -260.
							self.ui.handlePlayingInRealtime(!self.canPlayAhead(sleepDuration, -200));
						}
						self.tempPauseIfNecessary(sleepDuration);
					}
					if (self.isPlaying || !self.firstFrameShown) {
						showFrameTask.run();
						// The short sleep lets other threads take the lock between frames.
						ThreadTools.sleep(10);
					}
				} // while
			}
		});

		// An uncaught exception ends the loop thread, so playback is stopped and marked paused.
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				JavaApplication.log(e);

				self.framesBuffer.stop();

				ThreadTools.sleep(100);

				self.setPlaying(self.ui, false, false);
				self.ui.setIsLoading(false);
			}
		});
		thread.start();

	}

	/**
	 * Cached frames were rendered with the old settings, so the cache is cleared. For example,
	 * with frame 40 shown and the index at 41, the index goes back to 40. With firstFrameShown
	 * cleared, showNextFrame refetches frame 40 even while paused and starts buffering on the
	 * miss.
	 */
	public void applyFilters() {
		if (this.framesBuffer == null || this.framesBuffer.getFramesCache() == null) { return; }

		this.seekAudio();
		this.syncAudioState();

		this.framesBuffer.getFramesCache().clear();

		if (this.isFramePlayed) {
			this.setFrameIndex(this.showFrameIndex - 1);
			this.isFramePlayed = false;
		}

		this.setFirstFrameShown(this.getUi(), false);

		this.showNextFrame(this.ui, false);
	}

	public void dispose() {
		this.disposed = true;
	}

	/**
	 * Returns 25 when there is no job or any call throws. Output fps replaces source fps only when
	 * previewing filters.
	 */
	public double getFps(boolean includeOutputFps) {
		double ret = 25;
		try {
			ret = this.job.getFps();
			if (includeOutputFps) if (this.isPreviewFilters) ret = this.job.getOutputSettings().getOutFps();
		} catch (final Exception e) {
		}
		return ret;
	}

	public Job getJob() {
		return this.job;
	}

	public int getJobFramesCount() {
		return this.jobFramesCount;
	}

	/**
	 * May throw FramesCacheException. It tells the UI to resize only when the width-to-height
	 * ratio differs from the last frame's.
	 */
	private PlayerShowingImageSet fetchCurrentFrame() throws FramesCacheException {
		this.syncAudioState();
		final PlayerShowingImageSet fr = this.framesBuffer.getFramesCache().getFrame(this.showFrameIndex);
		if (fr != null && fr.getOriginal() != null) {
			// Image width and height are doubles, so e.g. 1920/1080 gives 1.78.
			final float ar = (float) (fr.getOriginal().getImg().getWidth() / fr.getOriginal().getImg().getHeight());
			if (!MathTools.equals(this.aspectRatio, ar)) {
				this.aspectRatio = ar;
				if (this.ui != null) {
					this.ui.handlePlayerResized();
				}
			}
		}
		return fr;
	}

	public int getShowFrameIndex() {
		return this.showFrameIndex;
	}

	public VideoPlayerUi getUi() {
		return this.ui;
	}

	public int getUserRequestedStartPlayFrameIndex() {
		return this.userRequestedStartFrameIndex;
	}

	public VideoFramesBuffer getVfb() {
		return this.framesBuffer;
	}

	public boolean hasAudio() {
		if (this.audioPlayer != null) {
			return this.audioPlayer.hasAudioClip();
		}
		return false;
	}

	public boolean isPlaying() {
		return this.isPlaying;
	}

	public boolean isSound() {
		return this.sound;
	}

	/**
	 * hasMoreFrames means at least about one second of frames remains. For example, with 1000
	 * frames at 25 fps it holds up to index 975. The result is true only when lagging past the
	 * threshold and not at the end.
	 */
	private boolean canPlayAhead(int nextFrameMillis, int millisToPlayAhead_negative) {
		boolean hasMoreFrames = this.showFrameIndex <= this.job.getFramesCount() - this.job.getFps() ? true : false;
		return nextFrameMillis > millisToPlayAhead_negative || this.endOfVideoHandling.isReachedEndOfVideo(this) || !hasMoreFrames ? false : true;
	}

	public void seekAudio() {
		if (this.audioPlayer != null) this.audioPlayer.seek(this.showFrameIndex);
	}

	public void setEndHandling(EndOfVideoHandling endOfVideoHandling) {
		this.endOfVideoHandling = endOfVideoHandling;
	}

	public void setFirstFrameShown(VideoPlayerUi srcUi, boolean firstFrameShown) {
		if (this.ui != srcUi) return;

		if (this.firstFrameShown != firstFrameShown) {
			// If frame-shown value is updated, update values as necessary
			this.firstFrameShown = firstFrameShown;
		}

	}

	/**
	 * updatePlayedFrameIndex is false, so the user-requested start index is left alone.
	 */
	public void setPlaying(VideoPlayerUi srcUi, boolean playing, boolean updateUi) {
		this.setPlaying(srcUi, playing, false, updateUi);
	}

	/**
	 * All playing-handling done here.
	 */
	public void setPlaying(VideoPlayerUi srcUi, boolean playing, boolean updatePlayedFrameIndex, boolean updateUi) {

		if (srcUi != this.ui) return;
		this.isPlaying = playing;

		if (updatePlayedFrameIndex) {
			// The current index becomes the frame the user asked to play from.
			this.userRequestedStartFrameIndex = this.showFrameIndex;
		}

		if (playing) {
			if (this.endOfVideoHandling.isReachedEndOfVideo(this)) this.endOfVideoHandling.handleEndOfVideoClickPlay(this);

			// Resetting the anchor makes timing restart from now. Without it, the loop would treat
			// every frame since the last play as overdue.
			this.playStartFrameIndex = this.showFrameIndex;
			this.playStartTimeMillis = System.currentTimeMillis();
		}

		if (!playing) {
			this.playTimestamps.clear();
		}

		if (this.audioPlayer != null) this.audioPlayer.playPause(playing, this.showFrameIndex);

		if (srcUi != null) srcUi.setIsPlaying(playing, updateUi);

	}

	public void setPreviewFilters(boolean isPreviewFilters) {
		this.isPreviewFilters = isPreviewFilters;
	}

	/**
	 * Re-renders only when setVidWidth reports that the width changed.
	 */
	public void setPreviewWidth(VideoPlayerUi uiBean) {
		if (this.ui == uiBean) {
			if (this.framesBuffer.setVidWidth(this.ui.getPrefVideoWidth())) {
				this.applyFilters();
			}
		}
	}

	/**
	 * No bounds check here. Clamping happens in showNextFrame and advanceAndShowFrame.
	 */
	private void setFrameIndex(int frameIndex) {
		this.showFrameIndex = frameIndex;
		for (final Delegs.IntObserver o : this.observersShowingFrameChanged) {
			o.invoke(this.showFrameIndex);
		}
	}

	public void setShowFrameIndex(VideoPlayerUi srcUi, int frameIndex, boolean updatePlayStartFrameIndex) {
		if (this.ui == srcUi) {
			if (updatePlayStartFrameIndex) this.userRequestedStartFrameIndex = frameIndex;
			this.setFrameIndex(frameIndex);
		}
	}

	public void setSound(boolean isSound) {
		this.sound = isSound;
		this.syncAudioState();
	}

	/**
	 * The old buffer is stopped and disposed, and the old UI is shown as paused and not loading,
	 * before the new buffer and audio player are built.
	 */
	public void setUi(VideoPlayerUi uiBean) {
		try {
			synchronized (this.lock) {
				if (this.ui != uiBean) {
					this.firstFrameShown = false;
					if (this.framesBuffer != null) {
						this.framesBuffer.stop();
						this.framesBuffer.dispose();
					}

					if (this.ui != null) {
						this.ui.setIsPlaying(false, true);
						this.ui.setIsLoading(false);
					}

					this.ui = uiBean;

					if (this.audioPlayer != null) {
						this.audioPlayer.dispose();
					}
					// A null UI gets no audio player.
					if (uiBean != null && uiBean.isAudioPlay()) {
						this.sound = this.ui.isAudioPlay();
						this.audioPlayer = new VideoPlayerAudio(this.ui.getJob());
						// Once audio extraction finishes, the audio engine is brought to the
						// current play position and mute state.
						this.audioPlayer.obsAudioExtraction.add(new Delegs.VoidObserver() {
							@Override
							public void invoke() {
								// Audio extracted, notify audio engine
								VideoPlayerC.this.audioPlayer.playPause(VideoPlayerC.this.isPlaying, VideoPlayerC.this.showFrameIndex);
								VideoPlayerC.this.syncAudioState();
							}
						});

						this.audioPlayer.init();
						this.audioPlayer.setPlaying(this.isPlaying);
					} else {
						this.audioPlayer = null;
					}
					this.job = this.ui != null ? this.ui.getJob() : null;
					if (this.job != null) {
						this.jobFramesCount = this.job.getFramesCount();

						// With no frames, this returns before setting the index, the buffer or the
						// slider.
						if (this.jobFramesCount <= 0) return;

						// Resumes at the frame the job last recorded as shown.
						this.setFrameIndex(this.job.getPlayerCurrentFrame());

						this.framesBuffer = VideoFramesBuffer.getNew();
						this.framesBuffer.setVidWidth(this.ui.getPrefVideoWidth());
						this.framesBuffer.setJob(this.job);

						this.ui.updateSlider();
					}
				} else {
					// The same UI only refreshes the job reference.
					this.job = this.ui.getJob();
				}
			}
		} catch (final Exception e) {
			JavaApplication.log(e);
		}
	}

	public void setUserRequestedStartPlayeFrameIndex(int playStartFrameIndex) {
		this.userRequestedStartFrameIndex = playStartFrameIndex;
	}

	/**
	 * Audio is muted when sound is off, or when previewing filters whose output settings remove
	 * audio. The sound flag is pushed to the UI even without an audio player.
	 */
	private void syncAudioState() {
		if (this.audioPlayer != null) {
			if ((this.isPreviewFilters && this.job.getOutputSettings().isRemoveAudio()) || !this.sound) {
				this.audioPlayer.mute(true, this.showFrameIndex);
			} else {
				this.audioPlayer.mute(false, this.showFrameIndex);
			}
		}
		if (this.ui != null) this.ui.setIsPlayingSound(this.sound);
	}

	/**
	 * All complicated frame-advancing logic is all done here
	 * It goes to next frame or stops at the last frame
	 */
	private void advanceAndShowFrame(PlayerShowingImageSet fr2) {
		// The job records the frame actually shown, before the index moves past it.
		job.setPlayerCurrentFrame(showFrameIndex);

		setFrameIndex(showFrameIndex + 1);
		isFramePlayed = true;

		setFirstFrameShown(getUi(), true);

		// For example, with 100 frames and frame 99 shown, the index becomes 100. It is clamped
		// back to 99 and the UI is told to stop.
		if (showFrameIndex >= jobFramesCount) {
			setFrameIndex(jobFramesCount - 1);
			if (ui != null) ui.setIsPlaying(false, true);
		}
		if (ui != null) {
			ui.updateSlider();
			ui.showImage(fr2);
		}
	}

	/**
	 * Does nothing when paused after a frame is already shown. With updateShowingFrameIndex, it
	 * pauses and records the index as the user's start.
	 */
	public void showNextFrame(VideoPlayerUi srcUi, boolean updateShowingFrameIndex) {

		if (this.ui != srcUi) return;
		if (!this.isPlaying && this.firstFrameShown) return;

		// Clamps negative indexes, such as stepping back from frame 0.
		if (this.showFrameIndex < 0) this.setFrameIndex(0);

		if (srcUi != null) {
			srcUi.updateSlider();
		}

		if (updateShowingFrameIndex) {
			if (srcUi != null) srcUi.setIsPlaying(false, true);
			this.setPlaying(srcUi, false, true);
		}
		if (this.endOfVideoHandling.isReachedEndOfVideo(this)) {
			this.endOfVideoHandling.handleEndOfVideoWhilePlaying(this);
			return;
		}
		try {
			PlayerShowingImageSet fr;
			if ((fr = this.fetchCurrentFrame()) != null) {
				this.advanceAndShowFrame(fr);
			} else {
				this.startBufferingFrom(this.showFrameIndex);
			}
		} catch (Exception e) {
			this.startBufferingFrom(this.showFrameIndex);
			return;
		}
	}

	/**
	 * The index holds the frame after the shown one, so subtracting 2 targets the one before it.
	 * For example, shown frame 40 means index 41, which becomes 39.
	 */
	public void showPrevFrame(VideoPlayerUi srcUi) {

		if (this.ui == srcUi) {
			this.setFrameIndex(this.showFrameIndex - 2);
			this.showNextFrame(srcUi, true);
		}
	}

	public void startBuffering() {
		this.startBufferingFrom(this.showFrameIndex);
	}

	/**
	 * Buffering starts the UI's requested number of frames earlier, but never below 0. For
	 * example, from 10 with 25 frames before, it starts at 0.
	 */
	private void startBufferingFrom(int fromIndex) {
		if (this.audioPlayer != null) {
			if (this.audioPlayer.isPlaying()) {
				this.audioPlayPending = true;
			}
			this.audioPlayer.playPause(false, fromIndex);
		}

		int nrToFetchBeforeIndex = this.ui != null ? this.ui.getNrFrameToFetchBeforeCurrent() : 0;
		// Cleared so the loop shows the first buffered frame even when paused.
		this.firstFrameShown = false;
		if (this.ui != null) this.ui.setIsLoading(true);
		if (this.framesBuffer != null) {
			this.framesBuffer.startBuffering(Math.max(0, fromIndex - nrToFetchBeforeIndex));
		}

	}

	public void stop() {
		if (this.framesBuffer != null) this.framesBuffer.stop();
		this.setPlaying(this.ui, false, false);
	}

	/**
	 * When the loop is at least 1500 ms behind, this pauses for 3 s on the calling thread while
	 * frames buffer. It then resumes, and resuming resets the timing anchor so the lag is
	 * forgotten.
	 */
	protected void tempPauseIfNecessary(int nextFrameMillis) {
		int val = nextFrameMillis;
		if (this.canPlayAhead(val, -1500) && this.ui != null) {
			this.setPlaying(this.ui, false, false);
			this.ui.setIsLoading(true);

			ThreadTools.sleep(3000);

			this.ui.setIsLoading(false);
			this.setPlaying(this.ui, true, true);
		}
	}

	/**
	 * Resumes audio only on the first frame shown after buffering paused it.
	 */
	protected void thrPlayAudio() {
		if (this.audioPlayPending && this.audioPlayer != null) {
			if (!this.firstFrameShown) {
				this.audioPlayer.playPause(true, this.showFrameIndex);
				this.audioPlayPending = false;
			}
		}
	}

	/**
	 * The recalculation runs on its own thread, not on the caller's.
	 */
	protected void updateImage() {
		if (this.ui != null) {
			this.ui.hideLoadingImage();
		}
		ThreadTools.runInThread(this.recalcFiltersTask);
	}
}
