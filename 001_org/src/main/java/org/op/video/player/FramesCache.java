package org.op.video.player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

import org.op.tools.threading.ThreadTools;

/*
 * a singleton, thread save cache for frames this object is taking care of
 * removing frames, if the cache is full
 */
public class FramesCache {

	/**
	 * The cache size in frames
	 */
	public static final int CACHESIZE = 100;

	/**
	 * 100 * (1/3) = 33.33, truncated to 33: a frame is evicted only when more than 33 cached
	 * frames have been shown.
	 */
	public static final int LOOKBACK_CACHESIZE = (int) (CACHESIZE * (1.0f / 3.0f));

	/**
	 * Cancels and clears the previous cache and returns a new one for the buffer
	 * 
	 * @param buffer
	 */
	public static FramesCache getFramesCache(VideoFramesBuffer buffer) {
		// Cancelling before clearing makes a producer blocked in addFrame leave its loop without
		// putting into the cleared map.
		if (currentInstance != null) {
			currentInstance.cancel();
			currentInstance.clear();
		}

		currentInstance = new FramesCache(buffer);
		return currentInstance;
	}

	/**
	 * a map to store all the frames stored in this buffer
	 */
	private ConcurrentHashMap<Integer, CachedFrame> frames = new ConcurrentHashMap<Integer, CachedFrame>();

	/**
	 * The singleton instance of this class
	 */
	private static FramesCache currentInstance = null;

	/**
	 * the last cancel signal for this cache; If cancelled, no frames can be added
	 * anymore
	 */
	private volatile boolean cancelled = false;
	private final VideoFramesBuffer buffer;
	private volatile int latestFrameIndex = -1;

	private FramesCache(VideoFramesBuffer buffer) {
		this.buffer = buffer;
	}

	/**
	 * Adds a single frame to cache; The process will keep waiting for limiting
	 * the max cache size
	 * 
	 * @param cf
	 */
	public boolean addFrame(CachedFrame cf) {
		// Set before waiting, so getFrame already rejects lower uncached indices the producer has
		// passed.
		latestFrameIndex = cf.getFrameIndex();

		// Blocks the producer while full: it evicts the least recently shown frame, or sleeps and
		// retries until the player has shown enough frames.
		while (frames.size() >= CACHESIZE && !cancelled) {
			CachedFrame oldest = null;
			long oldestTime = System.currentTimeMillis();
			boolean removed = false;
			int counted = 0;
			for (CachedFrame thisFrame : frames.values())
				if (thisFrame.getLastUse() > 0) {
					counted++;
					if (thisFrame.getLastUse() < oldestTime) {
						oldestTime = thisFrame.getLastUse();
						oldest = thisFrame;
					}
				}
			if (counted > LOOKBACK_CACHESIZE && oldest != null) {
				frames.remove(oldest.getFrameIndex());
				removed = true;
			}
			if (!removed) {
				// When the sleep reports a stopped thread the loop exits, and the frame is still
				// put unless cancelled, so the map can exceed CACHESIZE.
				if (!ThreadTools.sleep())
					// THREAD STOPPED
					break;
			}
		}
		// Checked again since cancel may arrive while waiting; false tells the cacher to stop.
		if (!cancelled) {
			frames.put(cf.getFrameIndex(), cf);
			return true;
		}
		return false;
	}

	/*
	 * stop it doing from the cacher
	 */
	public void cancel() {
		this.cancelled = true;

	}

	/**
	 * frees all the data
	 */
	public void clear() {
		frames.clear();
	}

	/**
	 * returns the image set of the cached frame with the given index. If the
	 * frame is not cached yet, null is returned
	 * 
	 * @param frameIndex,
	 *            the index of the frame to get from the buffer
	 * 
	 */
	public PlayerShowingImageSet getFrame(int frameIndex) throws FramesCacheException {
		CachedFrame frame;

		if ((frame = frames.get(frameIndex)) == null) {
			// A missing frame is an error when the buffer is stopped, the index lies before the
			// buffer start, or the producer has already passed it, since it will never arrive.
			if (!buffer.isRunning() || buffer.getStartBufferFrameIndex() > frameIndex || latestFrameIndex > frameIndex) {

				throw new FramesCacheException(frameIndex,
						"startindex too high (" + buffer.getStartBufferFrameIndex() + "), running=" + buffer.isRunning());
			} else {
				// check for the max cache size!
				Integer reqIndex = frameIndex;

				if (frames.size() >= CACHESIZE) {
					ArrayList<Integer> keys = new ArrayList<Integer>();
					keys.addAll(frames.keySet());
					// latest first (get from list end)
					keys.sort(new Comparator<Integer>() {
						@Override
						public int compare(Integer o1, Integer o2) {
							return o1 - o2;
						}

					});

					int max = keys.get(keys.size() - 1);

					// Example: with max 250, a request for 351 throws, while 350 returns null.
					if (reqIndex > max + CACHESIZE) {
						throw new FramesCacheException(reqIndex, "reqindex way off: " + reqIndex + ",max=" + max);
					} else {
						// check, from behind, if there are frames that exceed the capacity of this buffer
						// and shall be removed
						if (reqIndex > max) {
							// remove first half of the frames
							for (int i = 0; i < keys.size() / 2; i++) {
								frames.remove(keys.get(i));
							}
						} else if (reqIndex < max) {
							// Requesting behind the newest frame drops every frame after the
							// request.
							for (Integer k : keys) {
								if (k > reqIndex) {
									frames.remove(k);
								}
							}
						}
					}
				}
				// return null as the frame is not cached yet
				return null;
			}
		} else if (frame.getOutMultiplyCount() > 0)
			// return the cached frame
			return new PlayerShowingImageSet(frame.getFrame(), frame.getFilteredFrame());
		else
			// ignore this frame; output multiply count is 0! (additional frame inserted by
			// motion analyzer/data set for adding more renders). Return next frame in that
			// case
			return getFrame(frameIndex + 1);
	}

	/**
	 * @return true, if the frame with the given index is in the cache
	 */
	public boolean hasFrameInCache(int frameIndex) {
		return null != frames.get(frameIndex);
	}

	/**
	 * @return the number of frames in that buffer. zero if none
	 */
	public int size() {
		return frames.size();
	}
}
