/*
 * The callbacks through which the player gets its job and settings, and reports loading, playing,
 * sound, resizing, slider and frame changes.
 */
package org.op.video.player;

import org.op.video.job.Job;

public interface VideoPlayerUi {
	public Job getJob();

	public int getNrFrameToFetchBeforeCurrent();

	public int getPrefVideoWidth();

	public void handlePlayerResized();

	/**
	 * 
	 * @param realtime
	 *        - If player keeps up with real time
	 */
	public void handlePlayingInRealtime(boolean realtime);

	public void hideLoadingImage();

	public boolean isAudioPlay();

	/**
	 * The player passes true while frames are buffering and false once a frame is shown.
	 */
	public void setIsLoading(boolean hide);

	public void setIsPlaying(boolean playing, boolean updateVideoPlayer);

	public void setIsPlayingSound(boolean hide);

	public void showImage(PlayerShowingImageSet fr);

	public void updateFilters();

	public void updateSlider();
}
