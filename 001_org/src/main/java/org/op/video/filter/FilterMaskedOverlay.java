/*
 * Blends a fixed overlay image onto each frame through a per-pixel float mask. createDataCopies
 * resizes the overlay and the mask to the frame size once and stores them in the job part's resize
 * cache. process reuses those cached copies for every later frame of that size.
 */
package org.op.video.filter;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.opencv.effects.ImageBlending;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartMaskedOverlay;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class FilterMaskedOverlay extends FilterBase
{
  private final JobPartMaskedOverlay maskedOverlayPart;


  public FilterMaskedOverlay(JobPart jobPart)
  {
    super(jobPart);
    this.maskedOverlayPart = (JobPartMaskedOverlay) jobPart;
  }


  /**
   * Serialized, so concurrent frames check and fill the cache one at a time.
   */
  protected synchronized void createDataCopies(Image2Process image2Process, Size to)
  {

    if (maskedOverlayPart.getResizeCache(to).getResizedOverlay() == null || maskedOverlayPart.getResizeCache(to).getResizedMask() == null)
    {
      Size toSize = image2Process.getMat().size();
      if (maskedOverlayPart.getResizeCache(toSize).getResizedOverlay() == null)
      {
        Mat resizedOverlay = CvTools.resize(maskedOverlayPart.getOverlay(), toSize);
        maskedOverlayPart.getResizeCache(toSize).setResizedOverlay(resizedOverlay);
      }

      // Starts from the cached mask, or from the raw mask if there is none.
      float[] maskField = maskedOverlayPart.getResizeCache(toSize).getResizedMask();

      if (maskField == null) maskField = maskedOverlayPart.getMask();

      Size maskFieldOriginalSize = maskedOverlayPart.getJob().getOriginalSize();
      JMat mat;
      // A mask whose length equals the original width times height is at original size. Any other
      // length is treated as the original size fitted into a 1000x1000 box.
      if (maskField.length == maskFieldOriginalSize.width * maskFieldOriginalSize.height)
      {
        mat = CvTools.getMask(maskField, maskFieldOriginalSize);
      }
      else
      {
        maskFieldOriginalSize = CvTools.fitIn(maskFieldOriginalSize.width, maskFieldOriginalSize.height, 1000.0, 1000.0);
        mat = CvTools.getMask(maskField, maskFieldOriginalSize);
      }
      Mat mat2 = CvTools.resize(mat, toSize);

      float[] resizedMask = CvTools.getArr(mat2);
      CvTools.release(mat);
      CvTools.release(mat2);

      maskedOverlayPart.getResizeCache(toSize).setResizedMask(resizedMask);
    }
  }


  @Override
  public String getComputingTimeProcess()
  {
    return "Mask Overlay";
  }


  @Override
  public void process(Image2Process image2Process)
  {
    if (maskedOverlayPart.isEnabled() && maskedOverlayPart.hasValidData())
    {
      Mat original = image2Process.getMat();
      Size size = original.size();

      createDataCopies(image2Process, size);

      ImageBlending blending = new ImageBlending();
      // The clone becomes the frame's new Mat after blending, which leaves the cached overlay
      // unchanged for later frames.
      Mat resizedOverlay = maskedOverlayPart.getResizeCache(size).getResizedOverlay().clone();
      blending.normal(resizedOverlay, null, original, 1.0f, maskedOverlayPart.getResizeCache(size).getResizedMask());

      image2Process.setMat(resizedOverlay);
    }
  }


}
