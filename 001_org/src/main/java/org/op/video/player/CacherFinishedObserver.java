/*
 * Observer that marks its buffer finished and no longer running once the cacher it was built for
 * reports it is done.
 */
package org.op.video.player;

import org.op.tools.observers.Delegs;

final class CacherFinishedObserver implements Delegs.VoidObserver {

	private VideoFramesBuffer buffer;
	private QpVideoFramesCacher cacher;

	CacherFinishedObserver(VideoFramesBuffer buffer, QpVideoFramesCacher cacher) {
		this.buffer = buffer;
		this.cacher = cacher;
	}

	@Override
	public final void invoke() {

		// If a later startBuffering has replaced this cacher, its finish leaves the buffer's state
		// alone.
		if (cacher == buffer.currentCacher)
			buffer.setState(false, true);
	}
}
