package org.op.video.job;

/**
 * thrown when processing a job fails; the message is a label key
 */
public class JobProcessException extends Exception
{
	private static final long serialVersionUID = 1L;

	public JobProcessException(String message)
	{
		super(message);
	}
}
