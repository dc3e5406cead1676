/*
 * Builds a filtered preview of a frame. The frame is first scaled to fit within the given bounds
 * and then filtered with the cut-section or job filters that apply at its frame index, so
 * filtering runs on the small image.
 */
package org.op.video.processor;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.video.filter.FilterBase;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.processor.image.ImageFilterer;
import org.op.video.processor.image.ImageReader;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class Preview
{
  @SuppressWarnings("unchecked")
  public Mat getPreview(final Job job, final Image2Process i2pIn, final int maxWidth, final int maxHeight)
  {
    // resize
    Mat image = i2pIn.getMat();
    try
    {
      final Mat resizedImage = image;
      final Size size = CvTools.fitIn(resizedImage.width(), resizedImage.height(), maxWidth, maxHeight);
      final Mat mat = CvTools.resize(resizedImage, size);
      List<FilterBase> filters = new ArrayList<>();
      // The enabled cut section at this frame, if any, supplies merged filters; otherwise the
      // job-wide list is used. The section is set on the new frame even when it is null.
      final CutSection csA = job.getCutSections().getEnabledCutSectionAtFrameIndex(i2pIn.getFrameIndex());
      if(csA != null)
      {
        filters = (List<FilterBase>)csA.getMergedJobParts().getFilters(true, null);
      }
      else
      {
        filters = job.getFilters(true);
      }
      final Image2Process i2pOut = new ImageReader().createI2p(job, mat);
      i2pOut.setCutSection(csA);
      final ImageFilterer imageFilterer = new ImageFilterer(filters);
      imageFilterer.filter(i2pOut);
      image = i2pOut.getMat();
    }
    catch(final Exception ex)
    {
      // Any failure returns the input mat, unscaled and unfiltered.
      return image;
    }
    return image;
  }
}
