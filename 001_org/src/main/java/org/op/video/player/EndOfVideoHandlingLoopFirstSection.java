package org.op.video.player;

import org.op.video.job.CutSection;

/**
 * 
 * Loops the first cut section of the job when its end is reached
 */
public class EndOfVideoHandlingLoopFirstSection extends EndOfVideoHandling {

	/**
	 * returns the first cut section of the job, or null if there is none
	 * 
	 * @param player
	 * @return
	 */
	protected CutSection getJobFirstCutSection(VideoPlayerC player) {
		try {
			// An empty section list or a missing job throws here and yields null.
			return player.getJob().getCutSections().get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * sets the current position to the start of the first cut section
	 * 
	 * @param player
	 */
	protected void goToFirstFrameInSection(VideoPlayerC player) {
		try {
			CutSection cs;
			// With no section, cs is null and this throws; the empty catch below makes the call do
			// nothing.
			int startFrame = (cs = getJobFirstCutSection(player)).getStartFrame();
			// if the section is longer than 33 frames or if its first frame is
			// not in the cache, stop playing
			if (cs.getEndFrame() - cs.getStartFrame() > 33
					|| !player.getVfb().getFramesCache().hasFrameInCache(startFrame))
				player.stop();
			// if the start frame is not the current, display the first frame

			if (startFrame != player.getShowFrameIndex()) {
				player.setShowFrameIndex(player.getUi(), startFrame, false);
				// After jumping back to the section start, playback goes on; when already on the
				// start frame, playing is switched off instead.
				player.setPlaying(player.getUi(), true, true);
			} else
				player.setPlaying(player.getUi(), false, true);
		} catch (Exception e) {
		}
	}

	@Override
	public void handleEndOfVideoClickPlay(VideoPlayerC player) {
		System.out.println("xxx");
		goToFirstFrameInSection(player);
	}

	@Override
	public void handleEndOfVideoWhilePlaying(VideoPlayerC player) {
		goToFirstFrameInSection(player);
	}

	@Override
	public boolean isReachedEndOfVideo(VideoPlayerC player) {
		try {
			int pl = player.getUserRequestedStartPlayFrameIndex();
			CutSection cs;
			if ((cs = getJobFirstCutSection(player)) == null)
				return false;
			// The section end counts only if playing was started at or before it, e.g. section
			// 10–40 started at 50 ends only at the last video frame.
			return (pl <= cs.getEndFrame() && player.getShowFrameIndex() >= cs.getEndFrame())
					|| (player.getShowFrameIndex() >= player.getJob().getFramesCount() - 1);
		} catch (Exception e) {
			// Failures count as reaching the end.
			return true;
		}
	}

}
