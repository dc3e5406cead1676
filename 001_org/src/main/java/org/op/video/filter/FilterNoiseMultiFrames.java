/*
 * Queue stage that denoises each frame with a CPU denoiser, using the strength set on the frame's
 * noise job part. Disabled frames pass through unchanged. When the denoiser reports itself as
 * async, this stage does not forward the frame itself.
 */
package org.op.video.filter;

import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.jobparts.JobPartNoise;
import org.op.video.processor.Image2Process;

public class FilterNoiseMultiFrames extends QueueProcessor
{
  private FilterDenoise denoiser;
  private double strength = 0.0;
  /**
   * Volatile so other threads see the enabled flag of the most recently processed frame.
   */
  private volatile boolean denoiseRequired = false;

  public FilterNoiseMultiFrames(OrderedQueue outputQueue, double strength, String deviceId)
  {
    super(outputQueue);
    this.strength = strength;
    // The constructor strength is only the initial value, because process sets it again on every
    // frame.
    this.denoiser = new FilterDenoiseSingleCpu(this.strength);
  }


  @Override
  protected void finishProcessing() { }


  @Override
  protected int getNrOfThreads() { return 1; }


  @Override
  protected String getThreadPoolName()
  {
    return getClass().getName();
  }


  public boolean isDenoiseRequired()
  {
    return this.denoiseRequired;
  }


  public boolean isInQueueProcessed()
  {
    return this.isInQueueProcessed;
  }


  @Override
  protected Throwable process(QueueElement queueElement)
  {
    Image2Process image2Process = (Image2Process) queueElement;
    JobPartNoise jobPart = image2Process.getJobParts().getNoise();
    this.denoiseRequired = jobPart.isEnabled();
    if (!denoiseRequired)
    {
      addToOutQueue(image2Process);
      return null;
    }

    this.denoiser.setStrength(jobPart.getStrength());

    this.denoiser.denoise(image2Process);
    if (!this.denoiser.isAsync())
    {
      addToOutQueue(image2Process);
    }
    return null;
  }
}
