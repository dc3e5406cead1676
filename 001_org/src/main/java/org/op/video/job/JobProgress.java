package org.op.video.job;

import org.op.tools.app.JavaApplication;

/** information about the job progress state */
public class JobProgress {
	
	
	public JobProgress(String description, int frameNumber, double progress, boolean analyzing) {
		this.description = description;
		this.frameNumber = frameNumber;
		this.progress = progress;
		this.localizedExceptionMessage = null;
		isAnalyzing = analyzing;
	}
	
	
	
	/**
	 * Used for fatal errors; description stays null, and localizedExceptionMessage is set only
	 * here.
	 */
	public JobProgress(Exception err) {
		this.description = null;
		this.frameNumber = 0;
		this.progress = 0.0;
		isAnalyzing = false;
		
		if (err instanceof JobProcessException) {
			// For JobProcessException the message is treated as a label key and translated.
			this.localizedExceptionMessage = err.getClass().getName() + " " + JavaApplication.getLabel(err.getMessage());
		} else {
			this.localizedExceptionMessage = err.getMessage();
		}
	}
	
	
	/** contains a description of the current video/image and what is currently done with it */
	public final String description;

	/** the number of the frame currently passed */
	public final int frameNumber;
	
	/** the progress */
	public final double progress;

	/** is not null and contains the message if a fatal error occurred, else null */
	public final String localizedExceptionMessage;
	
	/** is true during analysis progress, else false */
	public final boolean isAnalyzing;
	
	
	
	/** observer for jobs progress update */
	public interface JobProgressObserver {
		
		/**
		 * @param progress The current job state with percentage
		 */
		public void invoke(JobProgress progress);
	}

}
