/*
 * Encodes frames produced elsewhere into the job's output. Frames come from the generator's
 * ordered queue, so unlike the base process there is no reader or filter stage. The pipeline is
 * just a converter, with resizing switched off, feeding the writer built by initFramesWriter. The
 * call returns only after the writer's finished observer has released the semaphore.
 */
package org.op.video.processor;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.app.JavaApplication;
import org.op.tools.threading.SemaphoreTools;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.QpVideoFramesWriteConverter;
import org.op.video.processor.ffmpeg.QpVideoFramesWriteWriter;
import org.opencv.core.Size;

public class GeneratedFrameToVideoProcessor extends VideoProcessor
{
  private final IFrameGenerator frameGenerator;

  public GeneratedFrameToVideoProcessor(final Job job, final IFrameGenerator frameGenerator)
  {
    super(job);
    this.frameGenerator = frameGenerator;
  }

  @Override
  public Exception process(final boolean overwrite)
  {
    final OrderedQueue queue = frameGenerator.getQueue();
    // Set only after begin(), so finally waits only for a pipeline whose writer can still release
    // the semaphore; waiting earlier would block with no writer left to release it.
    boolean started = false;

    try
    {
      // The semaphore stays held until the writer's finished observer releases it; once the
      // pipeline has begun, waitForSema in finally blocks until that happens.
      SemaphoreTools.acquire(processSemaphore);

      final Size actualSize = new VideoFrameResizer().getActualSize(job);

      final QpVideoFramesWriteConverter converter = new QpVideoFramesWriteConverter(queue, job);
      converter.disableResizing();

      final QpVideoFramesWriteWriter writer = initFramesWriter(overwrite, actualSize, queue, job.getOutputSettings().getOutCodec());

      final List processors = new ArrayList<>();
      processors.add(converter);
      processors.add(writer);

      pipeline.setProcessors(processors);
      pipeline.begin();
      started = true;
      if(cancelled)
      {
        pipeline.cancel();
      }
    }
    catch(final Exception e)
    {
      JavaApplication.log(e);
      return e;
    }
    finally
    {
      if(started)
      {
        waitForSema();
      }
    }
    // Null unless the pipeline reported a cancel cause.
    return cancellingException;
  }

}
