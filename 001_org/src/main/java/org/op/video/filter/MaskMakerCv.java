/*
 * Converts between a flat float mask holding values from 0 to 1 and an 8-bit three-channel gray
 * OpenCV image, walking rows then columns so index = row * cols + col in both directions; only the
 * first channel is read back.
 */
package org.op.video.filter;

import org.op.opencv.CvTools;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class MaskMakerCv
{
   public Mat getMask(float[] mask, int w, int h)
   {
      Mat maskIm = CvTools.createMat(h, w, CvType.CV_8UC3);
      int cnt = 0;
      for (int x = 0; x < maskIm.rows(); x++)
         for (int y = 0; y < maskIm.cols(); y++)
         {
            // mask values should be between 0 and 1
            byte v = (byte) (int) (255.0 * mask[cnt]);
            // A value of 1.0 gives 255, which is stored as byte -1 and read back by OpenCV as
            // unsigned 255.
            maskIm.put(x, y, new byte[] { v, v, v });
            cnt++;
         }
      return maskIm;
   }


   public float[] getMask(Mat maskIm)
   {
      float[] mask = new float[maskIm.rows() * maskIm.cols()];
      int cnt = 0;
      for (int x = 0; x < maskIm.rows(); x++)
         for (int y = 0; y < maskIm.cols(); y++)
         {
            // Mat.get returns the unsigned pixel value as a double, so 255 maps back to 1.0.
            mask[cnt] = (float) (maskIm.get(x, y)[0] / 255.0);
            cnt++;
         }
      return mask;
   }
}
