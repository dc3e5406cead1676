package org.op.video.analyzer;

import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.Job;

/**
 * A pipeline stage that analyzes frames and writes its results into a job. Analyzers are
 * chained by VideoAnalyzer; each one hands the frames on unless it is the last.
 */
public abstract class FrameAnalyzer extends QueueProcessor
{
	/**
	 * the analyzers this one belongs to, may be null
	 */
	protected final FrameAnalyzers container;
	/**
	 * if true, processed frames are added to the out queue for the next stage
	 */
	private boolean addToOut = true;

	public FrameAnalyzer(FrameAnalyzers container)
	{
		// The super constructor calls getNrOfThreads before container is assigned, so that method
		// must not use container.
		super(null);
		this.container = container;
	}

	@Override
	protected String getThreadPoolName()
	{
		// The class name, so each analyzer type gets its own thread names.
		return getClass().getName();
	}

	public boolean isAddToOut()
	{
		return addToOut;
	}

	/**
	 * write the analysis results into the job
	 */
	public abstract void putResults(Job job);

	public abstract boolean requiresColor();

	public void setAddToOut(boolean addToOut)
	{
		this.addToOut = addToOut;
	}
}
