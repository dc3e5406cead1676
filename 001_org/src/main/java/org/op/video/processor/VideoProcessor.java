/*
 * Runs a video job as a chain of pipeline stages and blocks until it ends. process queues the cut
 * sections, then builds a reader, filter stages, an optional blender, a converter and a writer,
 * and starts the pipeline. A one-permit semaphore links the threads: process takes it, the
 * writer's finished observer gives it back, and waitForSema waits for that hand-back. process
 * returns the cancel cause the pipeline reports, if any.
 */
package org.op.video.processor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.op.tools.app.JavaApplication;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.SemaphoreTools;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.PipelineProcessor;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.JobPerformance;
import org.op.video.job.JobProgress;
import org.op.video.job.codec.OutputCodec;
import org.op.video.job.codec.OutputCodecVideo;
import org.op.video.processor.ffmpeg.QpVideoFramesReaderBase;
import org.op.video.processor.ffmpeg.QpVideoFramesReaderToMat;
import org.op.video.processor.ffmpeg.QpVideoFramesWriteConverter;
import org.op.video.processor.ffmpeg.QpVideoFramesWriteWriter;
import org.op.video.processor.ffmpeg.QpVideoFramesWriteWriterImageSequence;
import org.op.video.processor.image.QpFilterQueueBuilder;
import org.op.video.processor.image.QueueBlender;
import org.opencv.core.Size;

public class VideoProcessor
{
  /**
   * Cut sections shorter than this many frames are left out of the input queue unless the job's
   * input is an image.
   */
  public static final int MINIMUM_FRAMES = 2;
  /**
   * Listeners fed by the writer's progress and performance observers, which wrap each raw event in
   * a JobProgress or JobPerformance.
   */
  public final ArrayList<JobProgress.JobProgressObserver> observersProgress = new ArrayList<>();
  public final ArrayList<JobPerformance.JobPerformanceObserver> observersPerformance = new ArrayList<>();
  /**
   * Taken by process and released by the writer's finished observer, or by process itself on a
   * failure before begin().
   */
  final Semaphore processSemaphore = new Semaphore(1);
  final Job job;
  final PipelineProcessor pipeline = new PipelineProcessor();
  /**
   * Set by the pipeline's cancel-cause observer and returned by process; null when the run ended
   * without a cause.
   */
  protected Exception cancellingException = null;

  private QueueBlender blender = null;
  /**
   * Passed to each writer built by initFramesWriter, so it must be set before process.
   */
  private int expectedFramesOffset = 0;

  public VideoProcessor(final Job job)
  {
    this.job = job;
    job.getFilters(false);

    pipeline.observersCancelCause.add(new Delegs.ExceptionObserver()
    {
      @Override
      public void invoke(final Exception e)
      {
        cancellingException = e;
      }
    });
  }

  /** a cancel that comes before the pipeline begins is passed on once it has begun */
  volatile boolean cancelled = false;

  public void cancel()
  {
    cancelled = true;
    pipeline.cancel();
  }

  /**
   * Default writer choice, which subclasses override. A video codec that asks for individual
   * frames gets the image-sequence writer; anything else gets the plain writer, since a failed
   * cast is caught and the plain writer is kept.
   */
  protected QpVideoFramesWriteWriter getFramesWriter(final OrderedQueue queue, final Size size, final boolean overwrite, final OutputCodec outCodec)
  {
    QpVideoFramesWriteWriter framesWriter = new QpVideoFramesWriteWriter(queue, job, size, overwrite);
    try
    {
      if(((OutputCodecVideo)outCodec).isOutputAsIndividualFrames())
      {
        framesWriter = new QpVideoFramesWriteWriterImageSequence(queue, job, size, overwrite);
      }
    }
    catch(final Exception e)
    {
    }
    return framesWriter;
  }

  protected QpVideoFramesWriteWriter initFramesWriter(final boolean overwrite, final Size size, final OrderedQueue queue, final OutputCodec outCodec)
  {
    final QpVideoFramesWriteWriter writer = getFramesWriter(queue, size, overwrite, outCodec);
    writer.setExpectedFramesOffset(expectedFramesOffset);

    writer.observersFinished.add(new Delegs.VoidObserver()
    {
      @Override
      public void invoke()
      {
        // A cancelled run skips post-processing but still releases the semaphore, so waitForSema
        // in process returns either way.
        if(!writer.isCancelled())
        {
          job.getOutputSettings().postProcess();
        }
        processSemaphore.release();
      }
    });

    writer.observersProgress.add(new Delegs.IntObserver()
    {
      @Override
      public void invoke(final int frame)
      {
        // Progress is written frames over expected total; at 25 fps and 4000 ms that is 100, so
        // frame 50 gives 0.5.
        final double outFrames = job.getOutputSettings().getEffectiveOutFps() * (job.getDurationMs(true, true) / 1000.0);
        // A zero fps or duration makes outFrames zero, and the float division then yields Infinity
        // or NaN instead of throwing.
        final float progress = frame / (float)outFrames;

        final JobProgress jobProgress = new JobProgress(JavaApplication.getLabel("cprocess"), frame, progress, false);
        for(final JobProgress.JobProgressObserver observer : observersProgress)
        {
          observer.invoke(jobProgress);
        }
      }
    });

    writer.observersPerformance.add(new Delegs.ObjectObserver()
    {
      @Override
      public void invoke(final Object val)
      {
        // The writer's performance value is cast to the Image2Process it reports on; any other
        // type fails this cast.
        final JobPerformance jobPerformance = new JobPerformance((Image2Process)val);
        for(final JobPerformance.JobPerformanceObserver observer : observersPerformance)
        {
          observer.invoke(jobPerformance);
        }
      }
    });
    return writer;
  }

  public Exception process(final boolean overwrite)
  {
    boolean releaseOnError = false;
    try
    {
      SemaphoreTools.acquire(processSemaphore);
      releaseOnError = true;

      final Size actualSize = new VideoFrameResizer().getActualSize(job);

      final QpVideoFramesReaderToMat reader = (QpVideoFramesReaderToMat)QpVideoFramesReaderBase.getReader(job, null, null, "process",
        QpVideoFramesReaderToMat.class, 0);
      // Counts only queued sections, so indexes stay contiguous from 0 whichever sections are
      // skipped.
      int i = 0;
      final OrderedQueue queue = new OrderedQueue(-1);
      for(final CutSection cutSection : job.getCutSections().getList())
      {
        if(cutSection.isEnabled())
        {
          // only add if input is image or at least the minimum frames to process
          if(cutSection.getDurationFrames() >= MINIMUM_FRAMES || cutSection.getJob().getInputFile().isImage())
          {
            queue.add(new QueueElement(i++, cutSection));
          }
        }
      }
      // Closes the input queue to further additions before it is handed to the reader.
      queue.finishedAdding();
      reader.setInQueue(queue);

      final OrderedQueue readQueue = reader.getOutQueue();
      final List f = job.getQueueFilters();
      final List queueProcessors = new QpFilterQueueBuilder().getFilterers(readQueue, job, false, job.getOriginalSize(), actualSize);

      final QpVideoFramesWriteConverter converter = new QpVideoFramesWriteConverter(readQueue, job);
      final QpVideoFramesWriteWriter writer = initFramesWriter(overwrite, actualSize, readQueue, job.getOutputSettings().getOutCodec());

      // Stages are listed from reader to writer. The blender, when set, goes after the filters and
      // before the converter.
      final List processors = new ArrayList<>();
      processors.add(reader);
      processors.addAll(queueProcessors);
      processors.addAll(f);
      if(blender != null)
      {
        processors.add(blender);
      }
      processors.add(converter);
      processors.add(writer);

      pipeline.setProcessors(processors);
      pipeline.begin();
      // From here on, the writer's finished observer owns the release, so the catch block must not
      // release a second time.
      releaseOnError = false;
      if(cancelled)
      {
        pipeline.cancel();
      }
    }
    catch(final Exception e)
    {
      // On an exception before the pipeline has begun, the writer's finished observer never
      // runs, so the semaphore is freed here.
      JavaApplication.log(e);
      if(releaseOnError)
      {
        processSemaphore.release();
      }
      return e;
    }
    finally
    {
      waitForSema();
    }
    return cancellingException;
  }

  public void setBlender(final QueueBlender blender)
  {
    this.blender = blender;
  }

  public void setExpectedFramesOffset(final int expectedFramesOffset)
  {
    this.expectedFramesOffset = expectedFramesOffset;
  }

  protected void waitForSema()
  {
    // Waits for the permit and hands it straight back, leaving the semaphore free for the next
    // process call.
    SemaphoreTools.acquire(processSemaphore);
    processSemaphore.release();
  }

}
