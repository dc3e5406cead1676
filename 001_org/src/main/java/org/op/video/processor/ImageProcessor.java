/*
 * Processes one still image. It reads the image for the job, applies the given filters to the
 * resulting frame and writes it through the job's output codec, which must be a photo codec.
 */
package org.op.video.processor;

import java.util.List;
import java.util.concurrent.Semaphore;

import org.op.tools.app.JavaApplication;
import org.op.video.filter.FilterBase;
import org.op.video.job.Job;
import org.op.video.job.codec.OutputCodecPhoto;
import org.op.video.processor.image.ImageFilterer;
import org.op.video.processor.image.ImageReader;

public class ImageProcessor
{
  private Job job = null;
  private List<FilterBase> filters = null;

  public ImageProcessor(final Job job, final List<FilterBase> filters)
  {
    new Semaphore(1);

    this.job = job;
    this.filters = filters;
  }

  public boolean process(final boolean useGlobalSettings)
  {
    boolean result = true;

    try
    {
      final Image2Process i2p = new ImageReader().read(job);
      final ImageFilterer imageFilterer = new ImageFilterer(filters);
      imageFilterer.filter(i2p);

      ((OutputCodecPhoto)job.getOutputSettings().getOutCodec()).write(i2p, useGlobalSettings);
    }
    catch(final Exception e)
    {
      JavaApplication.log(e);
      // Any failure, including a failed codec cast, is logged and reported only as false.
      result = false;
    }
    finally
    {
      System.gc();
    }

    return result;
  }
}
