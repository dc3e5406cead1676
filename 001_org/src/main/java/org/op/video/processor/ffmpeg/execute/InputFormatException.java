package org.op.video.processor.ffmpeg.execute;

/**
 * ffmpeg does not understand the input file
 */
public class InputFormatException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * With no message given, getMessage returns null.
	 */
	public InputFormatException()
	{
		super();
	}

	public InputFormatException(String message)
	{
		super(message);
	}
}
