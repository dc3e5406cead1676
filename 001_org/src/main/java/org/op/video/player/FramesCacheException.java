package org.op.video.player;

/**
 * thrown when a frame can't be delivered by the frames cache
 */
public class FramesCacheException extends Exception
{
	private static final long serialVersionUID = 1L;

	public FramesCacheException(int frameIndex, String message)
	{
		// A message such as "no data" for frame 12 becomes "frame 12: no data".
		super("frame " + frameIndex + ": " + message);
	}
}
