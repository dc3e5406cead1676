package org.op.video.job;

import java.util.List;

import org.op.video.processor.ComputingTime;
import org.op.video.processor.Image2Process;

/** performance information of a running job */
public class JobPerformance {
	
	
	public JobPerformance(Image2Process imageProcessor) {
		this.imageProcessor = imageProcessor;
	}
	
	
	public List<ComputingTime> getComputingTimes() {
		return imageProcessor.getComputingTimes();
	}

	
	/** if output has multiplied frames, and therefore might need higher buffering */
	public boolean isFrameOutputted() {
		// False when there is no processor, so a null processor is allowed here but not in
		// getComputingTimes.
		return (imageProcessor != null  &&  imageProcessor.getOutputMultiplyCount() > 0)  ?  true  :  false;
	}



	/** the processor for images and videos */
	private final Image2Process imageProcessor;
	
	
	
	
	/** observer for job performance updates */
	public interface JobPerformanceObserver {
		
		/**
		 * @param performance The current performance information
		 */
		public void invoke(JobPerformance performance);
	}

}
