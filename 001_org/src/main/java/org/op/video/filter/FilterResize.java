/*
 * Resizes each frame to a fixed width and height given at construction, storing the resized Mat
 * back on the frame.
 */
package org.op.video.filter;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.general.RandomError;
import org.op.video.job.jobparts.JobPart;
import org.op.video.processor.Image2Process;
import org.opencv.core.Size;

public class FilterResize extends FilterBase
{

  private final int width;
  private final int height;

  public static final String COMPUTINGTIME = JavaApplication.getLabel("ctresize");

  public FilterResize(int width, int height, JobPart jpsResize)
  {
    super(jpsResize);
    this.width = width;
    this.height = height;
  }


  @Override
  public String getComputingTimeProcess()
  {
    return COMPUTINGTIME;
  }


  @Override
  public void process(Image2Process image2Process)
  {
    RandomError.exception();
    image2Process = (Image2Process) RandomError.makeNull(image2Process);
    // Both sizes must be positive; for example, width 1280 with height 0 leaves the frame
    // unchanged.
    if (width > 0 && height > 0)
      image2Process.setMat(CvTools.resize(image2Process.getMat(), new Size(width, height)));
  }

}
