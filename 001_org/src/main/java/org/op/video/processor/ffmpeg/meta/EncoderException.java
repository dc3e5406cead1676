package org.op.video.processor.ffmpeg.meta;

/**
 * ffmpeg could not be run
 */
public class EncoderException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The message becomes the cause's toString, or null when the cause is null.
	 */
	public EncoderException(Throwable cause)
	{
		super(cause);
	}
}
