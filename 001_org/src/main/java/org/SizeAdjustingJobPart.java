/*
 * Base for job parts whose settings change the output size, and which notify registered observers
 * after such a change.
 */
package org;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.observers.Delegs;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPart;
import org.opencv.core.Size;

public abstract class SizeAdjustingJobPart extends JobPart {

	private boolean suppressSizeEvents = false;

	public List<Delegs.VoidObserver> obsSizeChanged = new ArrayList<>();

	public SizeAdjustingJobPart(Job parentJob, boolean enabled, boolean suppressSizeEvents) {
		super(parentJob, enabled);

		this.suppressSizeEvents = suppressSizeEvents;
	}

	public abstract Size getAdjustedSize();


	
	/**
	 * Observers run only if the size could be read before the change, the part is enabled and size
	 * events aren't suppressed. They receive no old or new size. An exception from the size query
	 * after the change is not caught.
	 */
	public void adjustSizeAffectingSetting(Runnable method) {
		Size preSize = null;
		try {
			preSize = getAdjustedSize();
		} catch (Exception e) {
			// Size not available, so no change event is fired
		}
		
		method.run();
		
		if(preSize != null) {
			getAdjustedSize();
			if(isEnabled() && !suppressSizeEvents)
				for(Delegs.VoidObserver obs : obsSizeChanged) obs.invoke();
		}
	}

}
