package org.op.video.job;

/**
 * thrown when no job can be made from an input file
 */
public class JobCreateException extends Exception
{
	private static final long serialVersionUID = 1L;

	public JobCreateException(String message)
	{
		super(message);
	}

	/**
	 * @return the message, the input file that gave no job
	 */
	public String getMsg()
	{
		// Same text as getMessage().
		return getMessage();
	}
}
