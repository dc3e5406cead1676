/*
 * Scales frames to the job's output size and, when the codec requires it, pads odd dimensions to
 * even ones. getActualSize runs the same path on a blank frame of the job's original size, so the
 * size it reports is the one resize yields for frames of that size.
 */
package org.op.video.processor;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;

public class VideoFrameResizer
{
  public Size getActualSize(final Job j)
  {
    // An 8-bit three-channel blank frame at the original size; only its size is used.
    final JMat mat = CvTools.createMat(j.getOriginalSize(), CvType.CV_8UC3);
    final Mat image = resize(j, mat, j.getOutputSettings().getOutSizeFixedForCodec());
    final Size size = image.size();
    CvTools.release(mat);
    CvTools.release(image);
    return size;
  }

  public Mat resize(final Job job, final Mat mat, final Size outSize)
  {
    final OutputSettings outputSettings = job.getOutputSettings();
    // The caller's mat is returned unchanged when no step touches it. When the scaling branch
    // runs, the mat is released and replaced by a new one.
    Mat resizedMat = mat;

    if(outputSettings.isResize() || !resizedMat.size().equals(outSize))
    {
      final Size oS = outSize;
      final Size originalSize = job.getOriginalSize();

      // For vertical handling, the fit uses the job's original size with width and height swapped,
      // not the incoming mat's size.
      final boolean handleAsVertical = outputSettings.isPhotoSwitchWidthAndHeight() || (outputSettings.isVideoSwitchWidthAndHeight() && outputSettings.getJob().isVertical());
      final Size resizedMatSize = handleAsVertical ? CvTools.fitIn(originalSize.height, originalSize.width, oS.width, oS.height) : CvTools.fitIn(resizedMat.width(), resizedMat.height(), oS.width, oS.height);

      Mat image = CvTools.resize(resizedMat, resizedMatSize);
      if(!resizedMatSize.equals(outSize))
      {
        final int dw = (int)Math.abs(resizedMatSize.width - outSize.width);
        final int dh = (int)Math.abs(resizedMatSize.height - outSize.height);
        // Large gaps get black borders. With outSize 1920x1080 and a fitted 1440x1080, dw is 480,
        // so left and right each get 240 columns and top and bottom get none.
        if(dw > 16 || dh > 16)
        {
          // pad to the target size, centered
          final int top = Math.max(0, (int)((outSize.height - (int)resizedMatSize.height) / 2.0));
          final int bot = Math.max(0, (int)outSize.height - (int)resizedMatSize.height - top);
          final int left = Math.max(0, (int)((outSize.width - (int)resizedMatSize.width) / 2.0));
          final int right = Math.max(0, (int)outSize.width - (int)resizedMatSize.width - left);
          Core.copyMakeBorder(image, image, top, bot, left, right, Core.BORDER_CONSTANT, new Scalar(0, 0, 0));
        }
        else
        {
          // Small gaps are stretched instead: a fitted 1914x1080 against 1920x1080 gives dw 6, so
          // the frame is resized straight to 1920x1080.
          final Mat image2 = CvTools.resize(image, outSize);
          CvTools.release(image);
          image = image2;
        }
      }
      CvTools.release(resizedMat);
      resizedMat = image;
    }
    if(job.getOutputSettings().getOutCodec().isSizeFixRequired())
    {
      // make odd dimensions even
      final int addRight = 1;
      final int addBot = 1;
      // Each odd side gets one replicated row or column. A 101x75 frame becomes 102x76.
      final boolean oddHeight = resizedMat.height() / 2 << 1 != resizedMat.height();
      final boolean oddWidth = resizedMat.width() / 2 << 1 != resizedMat.width();
      if(oddHeight && oddWidth)
      {
        Core.copyMakeBorder(resizedMat, resizedMat, 0, addBot, 0, addRight, Core.BORDER_REPLICATE);
      }
      else if(oddWidth)
      {
        Core.copyMakeBorder(resizedMat, resizedMat, 0, 0, 0, addRight, Core.BORDER_REPLICATE);
      }
      else if(oddHeight)
      {
        Core.copyMakeBorder(resizedMat, resizedMat, 0, addBot, 0, 0, Core.BORDER_REPLICATE);
      }
    }
    return resizedMat;
  }

}
