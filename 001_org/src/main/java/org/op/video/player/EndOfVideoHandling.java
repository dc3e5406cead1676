package org.op.video.player;

/**
 * Stores controll behavior for the player when playing is done and the end is
 * reached
 * 
 */
public abstract class EndOfVideoHandling {
	/**
	 * Will do a action when the play/pause button is clicked while the end of the
	 * video/player is reached
	 * 
	 * @param player
	 */
	public abstract void handleEndOfVideoClickPlay(VideoPlayerC player);

	/**
	 * Will do a action when the end of the player is reached while the video is
	 * currently playing
	 * 
	 * @param player
	 */
	public abstract void handleEndOfVideoWhilePlaying(VideoPlayerC player);

	/**
	 * returns true if the end of the video is reached
	 */
	public abstract boolean isReachedEndOfVideo(VideoPlayerC player);
}
