/*
 * Decodes a job's video with ffmpeg, downscaled to 640 px wide when larger, and runs its frames
 * through a chain of FrameAnalyzers inside a PipelineProcessor. The reader also records each
 * frame's showinfo timestamp into the job's analysis data. process() blocks until every analyzer
 * has finished and written its results into the job, using a semaphore with one permit per
 * analyzer. Progress from the last analyzer and any error, prefixed with the input file name, go
 * to observersProgress, and cancel() stops the pipeline.
 */
package org.op.video.analyzer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.op.tools.app.JavaApplication;
import org.op.tools.misc.StringTools;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.SemaphoreTools;
import org.op.tools.threading.pipeline.PipelineProcessor;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.Job;
import org.op.video.job.JobProgress;
import org.op.video.processor.ffmpeg.QpVideoFramesReaderBase;
import org.op.video.processor.ffmpeg.QpVideoFramesReaderToMat;
import org.op.video.processor.image.QpFormatConverter;
import org.opencv.core.Size;

public class VideoAnalyzer {
	public final ArrayList<Delegs.VoidObserver> observersFinished = new ArrayList<Delegs.VoidObserver>();
	public final ArrayList<JobProgress.JobProgressObserver> observersProgress = new ArrayList<JobProgress.JobProgressObserver>();

	/**
	 * process() takes every permit before starting the pipeline, and each analyzer's finished
	 * observer returns one, so taking them all again waits for all analyzers.
	 */
	protected Semaphore sema = null;
	protected int semaCount = 0;

	final Job job;

	private List<FrameAnalyzer> preAnalyzers = new ArrayList<FrameAnalyzer>(); // to be executed before formats conversion
	private List<FrameAnalyzer> analyzers = new ArrayList<FrameAnalyzer>(); // to be executed on converted formats (mat)

	public static final int DOWNSIZE_WIDTH = 640;

	private PipelineProcessor pipeline = new PipelineProcessor();

	public VideoAnalyzer(Job job) {
		this.job = job;

		// The order added here is the order frames pass through the chain, and the last one
		// reports progress.
		FrameAnalyzers fas = new FrameAnalyzers(job);
		analyzers.add(fas.getHistorgram());
		analyzers.add(fas.getBgFgSegmnenter());
		analyzers.add(fas.getTransform());

		pipeline.observersCancelCause.add(new Delegs.ExceptionObserver() {
			@Override
			public void invoke(Exception ex) {
				Exception ex_with_filename = new Exception(job.getInputFile().getReadFileName() + "\n\n" + StringTools.toStringWithStackTrace(ex));
				notifyProgress(new JobProgress(ex_with_filename));
			}
		});
	}

	public void cancel() {
		pipeline.cancel();
	}

	public void process() {
		// With no analyzers nothing runs and no semaphore is created.
		if (preAnalyzers.size() == 0 && analyzers.size() == 0)
			return;

		final List<FrameAnalyzer> allanalyzers = new ArrayList<FrameAnalyzer>();
		allanalyzers.addAll(preAnalyzers);
		allanalyzers.addAll(analyzers);

		semaCount = allanalyzers.size();
		sema = new Semaphore(semaCount);

		try {
			Size origSize = job.getOriginalSize();
			final QpVideoFramesReaderToMat qrtm;
			List<String> ffmpegOptions = new ArrayList<String>();
			// Size.width is a double, so the height scales before truncation: a 1920x1080 source
			// gives 640 / 1920 * 1080 = 360, so 640 by 360.
			if (origSize.width > DOWNSIZE_WIDTH)
				ffmpegOptions.addAll(Arrays.asList("-s", StringTools.toSizeString(DOWNSIZE_WIDTH, (int) (DOWNSIZE_WIDTH / origSize.width * origSize.height))));
			String[] ffmpegOptionsArray = ffmpegOptions.toArray(new String[] {});

			// showinfo is always appended after any scaling option, and its per-frame output feeds
			// the observer below.
			ffmpegOptionsArray = Arrays.copyOf(ffmpegOptionsArray, ffmpegOptionsArray.length + 2);
			ffmpegOptionsArray[ffmpegOptionsArray.length - 2] = "-filter:v";
			ffmpegOptionsArray[ffmpegOptionsArray.length - 1] = "showinfo";

			qrtm = (QpVideoFramesReaderToMat) QpVideoFramesReaderBase.getReader(job,
					null, // progressObserver
					ffmpegOptionsArray, "analyze", QpVideoFramesReaderToMat.class, 0);

			// A fresh map is set so timestamps from an earlier run are not mixed in.
			job.getAnalysisData().setFrameNumberTimestamps(new HashMap<Integer, Double>());
			qrtm.setShowInfoObserver(new Delegs.IntDoubleObserver() {
				@Override
				public void invoke(int frameNumber, double sec) {
					job.getAnalysisData().setFrameNumberTimestamp(frameNumber, sec);
				}
			});

			chainAnalyzers(preAnalyzers, qrtm, false);

			FrameAnalyzer lastofpreanalyzers = (preAnalyzers == null || preAnalyzers.size() == 0) ? null : preAnalyzers.get(preAnalyzers.size() - 1);
			// The converter reads from the last pre-analyzer's output queue, or straight from the
			// reader when there is none.
			QpFormatConverter qfc = new QpFormatConverter((lastofpreanalyzers != null) ? lastofpreanalyzers.getOutQueue() : qrtm.getOutQueue(), 6);
			chainAnalyzers(analyzers, qfc, true);

			boolean c = false;
			for (FrameAnalyzer fa : allanalyzers)
				c = c || fa.isCancelled();
			final boolean cancelled = c;

			for (final FrameAnalyzer fa : allanalyzers) {
				fa.observersFinished.add(new Delegs.VoidObserver() {
					@Override
					public void invoke() {
						fa.putResults(job);

						sema.release();
					}
				});
			}
			// Draining the permits here, before begin(), is what makes the final acquire wait;
			// otherwise all permits would still be free and process() would return at once.
			SemaphoreTools.acquire(sema, allanalyzers.size());

			List<QueueProcessor> allnodes = new ArrayList<QueueProcessor>();
			allnodes.add(qrtm);
			allnodes.addAll(preAnalyzers);
			allnodes.add(qfc);
			allnodes.addAll(analyzers);

			pipeline.setProcessors(allnodes);
			pipeline.begin();

		} catch (Exception ex) {
			Exception ex_with_filename = new Exception(job.getInputFile().getReadFileName() + "\n\n" + StringTools.toStringWithStackTrace(ex));
			notifyProgress(new JobProgress(ex_with_filename));
		}
		// Waits until each analyzer has released its permit, then returns them so the semaphore
		// ends full.
		SemaphoreTools.acquire(sema, semaCount);
		sema.release(semaCount);
	}

	/**
	 * Points each analyzer's input at the previous node's output queue, all forwarding frames; in
	 * the final chain the last analyzer forwards nothing and reports progress instead. An empty
	 * list changes nothing.
	 */
	private void chainAnalyzers(List<FrameAnalyzer> analyzers, QueueProcessor startnode, boolean isfinal) {
		if (analyzers.size() > 0) {
			analyzers.get(0).setInQueue(startnode.getOutQueue());
			analyzers.get(0).setAddToOut(true);

			for (int i = 1; i < analyzers.size(); i++) {
				analyzers.get(i).setInQueue(analyzers.get(i - 1).getOutQueue());
				analyzers.get(i).setAddToOut(true);
			}
			if (isfinal) {
				// Last analyzer reports the progress
				FrameAnalyzer lastanalyzer = analyzers.get(analyzers.size() - 1);
				lastanalyzer.setAddToOut(false);
				lastanalyzer.observersProgress.add(new Delegs.IntObserver() {
					@Override
					public void invoke(int doneframes) {
						// For example, 150 of 600 frames gives 0.25; a frame count of 0 makes the
						// float division give infinity or NaN.
						float progress = (float) doneframes / job.getFramesCount();
						notifyProgress(new JobProgress(JavaApplication.getLabel("canalyze"), doneframes, progress, true));
					}
				});
			}
		}
	}

	private void notifyProgress(JobProgress prog) {
		for (JobProgress.JobProgressObserver obs : observersProgress)
			obs.invoke(prog);
	}

}
