/*
 * Default end-of-video behaviour: playing stops at the last frame, and pressing play there jumps
 * back to frame 0.
 */
package org.op.video.player;

public class EndOfVideoHandlingDefault extends EndOfVideoHandling {

	@Override
	public void handleEndOfVideoClickPlay(VideoPlayerC player) {
		player.setShowFrameIndex(player.getUi(), 0, false);
	}

	@Override
	public void handleEndOfVideoWhilePlaying(VideoPlayerC player) {
		player.stop();
	}

	@Override
	public boolean isReachedEndOfVideo(VideoPlayerC player) {
		try {
			int nm;
			// A job with 100 frames ends at index 99 or later; a count of 0 never ends, and any
			// exception counts as ended.
			return ((nm = player.getJob().getFramesCount()) > 0 && player.getShowFrameIndex() >= nm - 1);
		} catch (Exception e) {
			return true;
		}
	}
}
