/*
 * Frame holder for a BufferedImage instead of a mat: the parent is built with a null mat, and the
 * image is kept in its own field.
 */
package org.op.video.processor;

import java.awt.image.BufferedImage;

import org.op.video.job.CutSection;
import org.op.video.job.Job;

public class Image2ProcessBi extends Image2Process
{
  private BufferedImage bimg;

  public Image2ProcessBi(final int queueIndex, final int frameIndex, final BufferedImage bimg, final Job job, final CutSection parentActiveCutSection)
  {
    super(queueIndex, frameIndex, null, job, parentActiveCutSection);

    this.bimg = bimg;
  }

  public BufferedImage getBimg()
  {
    return bimg;
  }
}
