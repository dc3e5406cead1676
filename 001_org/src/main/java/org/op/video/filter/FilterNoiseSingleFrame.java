/*
 * Denoises a frame in place with a new CPU denoiser at the job's strength, but only when noise is
 * enabled and the frame's Mat is not empty.
 */
package org.op.video.filter;

import org.op.opencv.CvTools;
import org.op.tools.general.RandomError;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartNoise;
import org.op.video.processor.Image2Process;

public class FilterNoiseSingleFrame extends FilterBase
{
  public FilterNoiseSingleFrame(JobPart jobPart) { super(jobPart); }


  @Override
  public String getComputingTimeProcess() { return FilterDenoise.COMPUTINGTIME; }


  @Override
  public void process(Image2Process image2Process)
  {
    JobPartNoise jobPart;
    if ((jobPart = image2Process.getJobParts().getNoise()).isEnabled() && !CvTools.isEmpty(image2Process.getMat()))
    {
      RandomError.exception();
      image2Process = (Image2Process) RandomError.makeNull(image2Process);
      double strength = jobPart.getStrength();
      // A new denoiser is built on every call, so no state is carried between frames.
      FilterDenoise fd = new FilterDenoiseSingleCpu(strength);
      fd.denoise(image2Process);
    }
  }

}
