package org.op.video.filter;

import org.op.video.job.jobparts.JobPart;
import org.op.video.processor.Image2Process;

/**
 * Base for per-image filters; the job part given at construction is kept for the filter's
 * lifetime.
 */
public abstract class FilterBase {

	private final JobPart jobPart;
	
	public FilterBase(JobPart jobPart) {
		this.jobPart = jobPart;
	}
	
	public abstract void process(Image2Process img);

	
	/**
	 * Correct computing time process
	 * @return
	 */
	public abstract String getComputingTimeProcess();
	
	/**
	 * Some process are not cpu intensive ( take only few image pass)
	 * @return
	 */
	public int getReferenceComputeTime() {
		// Default weight used for computing time; subclasses override it when they are lighter or
		// heavier.
		return 10;
	}
	
	public JobPart getJobPart() {
		return jobPart;
	}
}
