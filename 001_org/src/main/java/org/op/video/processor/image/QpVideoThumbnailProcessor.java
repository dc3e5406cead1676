/*
 * Single-threaded pipeline stage that takes each queued Image2Process and adds its Mat to the
 * owning job's video thumbnails. It forwards nothing to an out queue, so it ends its branch of the
 * pipeline.
 */
package org.op.video.processor.image;

import org.op.tools.app.JavaApplication;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;

public class QpVideoThumbnailProcessor extends QueueProcessor
{
  private Job job;

  public QpVideoThumbnailProcessor(OrderedQueue aInQueue, Job aJob)
  {
    super(aInQueue);
    job = aJob;
  }


  @Override
  protected void finishProcessing() {
    isInQueueProcessed = true;
  }

  @Override
  protected int getNrOfThreads()
  {
    return 1;
  }

  @Override
  protected String getThreadPoolName() {
    return getClass().getName();
  }

  /**
   * Errors are logged and swallowed, and null is always returned, so a failed thumbnail never
   * stops the queue.
   */
  @Override
  protected Throwable process(QueueElement aElement)
  {
    try {
      Image2Process pEl = (Image2Process)aElement;
      Mat pMat = pEl.getMat();
      job.getVideoThumbnails().addTn(pMat);
    } catch (Exception ex) {
      JavaApplication.log(ex);
    }
    return null;
  }

}
