package org.op.video.job.codec;

import org.op.video.job.Job;
import org.op.video.job.OutputSettings;

public abstract class OutputCodecVideoCompressed extends OutputCodecVideo
{
  private final IFrameEncoder frameEncoder = new FrameEncoderJpeg();
  
  @Override
  protected int getBitratePerSecond(final int width, final int height, final float fps)
  {
    // scale the HD/30fps reference bitrate by pixel count and frame rate
    return Math.min((int) (1000000 * 2), (int) ((float) height * width / ((float) HDRES) * (fps / 30.0) * getBitrateHd30Fps()));
  }
  
  protected abstract double getBitrateHd30Fps();

  @Override
  public long getExpectedOutSize(final OutputSettings settings)
  {
    if (null == settings.getJob().getOriginalSize())
      return 0;
    // Kilobits per second times duration in seconds, divided by 8 gives KB. It returns 0 while the
    // original size is unknown.
    return (long) (getOutputBitratePerSecond(settings.getJob()) * (settings.getJob().getDurationMs(true, true) / 1000d)) / 8;
  }

  @Override
  public IFrameEncoder getFrameEncoder()
  {
    return frameEncoder;
  }

  @Override
  public int getOutputBitratePerSecond(final Job job)
  {
    final OutputSettings outputSettings = job.getOutputSettings();
    final float fps = (float) outputSettings.getEffectiveOutFps();
    return getBitratePerSecond(outputSettings.getOutWidth(), outputSettings.getOutHeight(), fps);
  }

}
