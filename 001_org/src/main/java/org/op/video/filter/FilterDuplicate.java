/*
 * Pipeline stage whose process leaves each frame unchanged; it only reports its computing-time
 * label.
 */
package org.op.video.filter;

import org.op.tools.app.JavaApplication;
import org.op.video.job.jobparts.JobPart;
import org.op.video.processor.Image2Process;

public class FilterDuplicate extends FilterBase {

	private volatile int duplicateCount=0;
	
	private static final String computingTimeLabel = JavaApplication.getLabel("ctdupilcate");
	
	public FilterDuplicate(int outputRate, JobPart jobPart) {
		super(jobPart);
	}	
	
	@Override
	public void process(Image2Process img) {
		// Does nothing
	}
	
	@Override
	public String getComputingTimeProcess() {
		return computingTimeLabel;
	}
}
