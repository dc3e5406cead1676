package org.op.video.processor;

/**
 * time a process took for one frame
 */
public class ComputingTime
{
	public final String process;
	/**
	 * The duration is in milliseconds; both fields are fixed once constructed.
	 */
	public final long durationMs;

	public ComputingTime(String process, long durationMs)
	{
		this.process = process;
		this.durationMs = durationMs;
	}
}
