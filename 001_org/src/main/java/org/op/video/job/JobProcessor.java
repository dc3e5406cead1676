package org.op.video.job;

import java.io.File;

import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.misc.StringTools;
import org.op.tools.threading.ThreadTools;
import org.op.video.analyzer.VideoAnalyzer;
import org.op.video.job.jobparts.JobPartAnimate;
import org.op.video.processor.ImageProcessor;
import org.op.video.processor.VideoProcessor;
import org.op.video.processor.VideoProcessorPaletteGen;
import org.op.video.processor.VideoProcessorPaletteUse;

/** processes a job (image or video) */
public class JobProcessor {
	
	/** output folder */
	protected final String outFldr;
	
	
	
	/** create processor
	 * @param outFldr The folder to write output data to
	 */
	public JobProcessor(String outFldr) {
		// Retries stay enabled by default.
		this(outFldr, false);
	}



	/** create processor
	 * @param outFldr The folder to write output data to
	 * @param retriesDisabled If true, video processing returns false after the optional analysis without processing
	 */
	public JobProcessor(String outFldr, boolean retriesDisabled) {
		this.outFldr = outFldr;
		this.retriesDisabled = retriesDisabled;
	}



	/** cancels a running operation
	 */
	public void cancel() {
		// Sets the flag before cancelling the current workers, so a video analysis finishing later
		// still stops before processing starts.
		this.cancelled = true;
		if (videoProcessor != null) {
			videoProcessor.cancel();
		}
		if (videoAnalyzer != null) {
			videoAnalyzer.cancel();
		}
	}

	
	/** determines whether to process a video or not */
	private volatile boolean cancelled = false;
	
	/** if true, video processing is skipped after the optional analysis */
	private final boolean retriesDisabled;
	
	
	
	/** instance for any analysis */
	private VideoAnalyzer videoAnalyzer = null;
	
	
	/** instance for the video processing */
	private volatile VideoProcessor videoProcessor = null;
	
	
	/** if an exception occurs, processor will retry */
	private int retriesLeft = 2;
	
	
	
	/** get the video processor for the job */
	public VideoProcessor getVideoProcessor(Job job) {
		return new VideoProcessor(job);
	}
	
	
	/** get the video processor for the job in stage 1: generate palette */
	protected VideoProcessor getVideoProcessorPaletteGen(Job job, File palettePngFile) {
		return new VideoProcessorPaletteGen(job, palettePngFile.getAbsolutePath());
	}
	
	
	/** get the video processor for the job in stage 2: use palette */
	protected VideoProcessor getVideoProcessorPaletteUse(Job job, File palettePngFile) {
		return new VideoProcessorPaletteUse(job, palettePngFile.getAbsolutePath());
	}
	
	
	
	protected boolean isApng(Job job) {
		// Compares the display name of the first output codec only; extra codecs have no effect.
		return job.getOutputSettings().getOutCodec().getDisplayName().equals("APNG");
	}
	
	protected boolean isGif(Job job) {
		return job.getOutputSettings().getOutCodec().getDisplayName().equals("GIF");
	}
	
	protected boolean isWebp(Job job) {
		return job.getOutputSettings().getOutCodec().getDisplayName().equals("WebP");
	}
	
	
	
	
	
	/** process a job without progress display.
	 * 
	 * @param job The job to process
	 * @param writeHeaderToOutput Passed on to the image or video processor
	 * @return true on success, else false
	 */
	public boolean process(Job job,  boolean writeHeaderToOutput) {
		return process(job, null, null, false, writeHeaderToOutput);
	}
	
	
	
	
	/** process a job
	 * 
	 * @param job The job to process
	 * @param observer Optional observer to call for updating processing progress. Can be null for unobserved processing.
	 * @param performanceObserver Optional observer to call for reporting information about current performance, e.g., the time consumed for the processing steps. Can be null.
	 * @param forceAnalysis Set true to force the analysis of the input video, even if the job does not need any such information
	 * @param writeHeaderToOutput Passed on to the image or video processor
	 * @return true on success, else false
	 */
	public boolean process(Job job, 
			 				JobProgress.JobProgressObserver observer, 
			 				JobPerformance.JobPerformanceObserver performanceObserver,
			 				boolean forceAnalysis,
			 				boolean writeHeaderToOutput) {
	
		// Output folder and the written-output list are reset on each call, so data from an
		// earlier job does not carry over.
		job.getOutputSettings().setOutputFolder(outFldr);
		
		//clear list for collecting written output files
		job.getOutputSettings().clearWrittenOutputData();
		
		JobPartAnimate animate = job.getJobParts().getAnimate();
		
		//animated image support: do not process image if an animating function is enabled and available
		
		if (job.getInputFile().isImage()	&&  
				( !animate.isEnabled()  ||  !animate.isAvailable())
			 ) {
			
			return processImage(job, writeHeaderToOutput);
		
		} else {
			
			//Process GIF in two passes: The first pass calculates the best palette. The second pass applies it.
			if (isGif(job)) {
				
				File palettePngFile = FileTools.createTempFile(JavaApplication.getApp().getAppDesc().folderName, "png");
				
				//pass 1
				processVideo(job, observer, performanceObserver, forceAnalysis, getVideoProcessorPaletteGen(job, palettePngFile), writeHeaderToOutput);

				//pass 2
				return processVideo(job, observer, performanceObserver, forceAnalysis, getVideoProcessorPaletteUse(job, palettePngFile), writeHeaderToOutput);
			}
			
			else {
			
				return processVideo(job, observer, performanceObserver, forceAnalysis, writeHeaderToOutput);
			}
		}	
	}
	
	
	
	/** process an image without progress display 
	 * @return true on success, else false
	 */
	protected boolean processImage(Job job, boolean writeHeaderToOutput) {
		JavaApplication.log("\nProcess image: " + job.getInputFile().getFileName());
						
		return new ImageProcessor(job, job.getFilters(false)).process(writeHeaderToOutput);			
	}
	
	
	
	
	/** process a video with the default video processor
	 * @return true on success, else false
	 */
	protected boolean processVideo(Job job, 
			JobProgress.JobProgressObserver observer, 
			JobPerformance.JobPerformanceObserver performanceObserver,
			boolean forceAnalysis,
			boolean writeHeaderToOutput) {
		
		return processVideo(job, observer, performanceObserver, forceAnalysis, getVideoProcessor(job), writeHeaderToOutput);
	}
	
	
	/** process a video
	 * @param observer optional. To be called with job progress information in order to update a UI
	 * @param videoProcessor The processor to use
	 * @return true on success, else false
	 */
	public final boolean processVideo(Job job, 
							JobProgress.JobProgressObserver observer, 
			 				JobPerformance.JobPerformanceObserver performanceObserver,
			 				boolean forceAnalysis,
			 				VideoProcessor videoProcessor,
			 				boolean writeHeaderToOutput) {
		
		JavaApplication.log("\nProcess video: " + job.getInputFile().getFileName());
			
		String msg;
		
		if (forceAnalysis || job.getJobParts().needsAnalysis()) {
			
			videoAnalyzer = new VideoAnalyzer(job);
			
			if (observer != null) {
				videoAnalyzer.observersProgress.add(observer);
			}
			
			videoAnalyzer.process();
			
			videoAnalyzer = null;
		}


		// Checked after analysis, so retriesDisabled still allows the analysis to run.
		if (cancelled  ||  retriesDisabled) {
			return false;
		}		

				
		this.videoProcessor = videoProcessor;		
		// a cancel that came after the check above and found no processor yet
		if (cancelled) {
			videoProcessor.cancel();
		}
		
		if (observer != null) {
			this.videoProcessor.observersProgress.add(observer);
		}

		if (performanceObserver != null) {
			this.videoProcessor.observersPerformance.add(performanceObserver);
		}

		
		Exception err;
		
		if ((err = this.videoProcessor.process(writeHeaderToOutput)) != null) {
			
			this.videoProcessor = null;
			
			//retry processing while retries are left
			if (--retriesLeft >= 0) {
				JavaApplication.log("---RETRYING VideoProc after error----, err=" + err.getMessage());
				
				//wait before retrying
				ThreadTools.sleep(5000);					
				
				// A retry uses the default video processor, not the one given, so GIF palette
				// passes retry as plain processing.
				return processVideo(job, observer, performanceObserver, forceAnalysis, writeHeaderToOutput);
			
			} else {
				JavaApplication.log("---CANCEL VideoProc after retrying----, err=" + err.getMessage());
				
				msg = "";
				String errMessageWithStack = StringTools.toStringWithStackTrace(err);
				
				// The message is chosen by searching the full text including the stack trace.
				if (errMessageWithStack.indexOf("perm_denied_write") >= 0) {
					msg += JavaApplication.getLabel("permdenw");					
				} else if (errMessageWithStack.indexOf("error: (-215) u != 0 in function cv::Mat::create") >= 0) {
					msg += "OpenCV OutOfMemory Error";	
				} else {
					msg += JavaApplication.getLabel("videoprocerror");
				}
				msg += StringTools.BR + StringTools.BR;
				msg += job.getInputFile().getFileName() + StringTools.BR + StringTools.BR;
				msg += errMessageWithStack;
				
				err = new Exception(msg);
				if (observer != null) {
					observer.invoke(new JobProgress(err));
				}
				
				return false;
			}
			
		} else {				
			this.videoProcessor = null;
		}
		
		return true;
		
	}
	
	

}
