/*
 * Writes float masks to numbered PNG files for inspection.
 */
package org.op.video.tools;

import org.op.opencv.CvTools;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class DebugTools
{

  private static int fileIndex = 0;

  /** saves 1920x1080 if size is null */
  public static void saveMask(Size size, float[] mask) {
    saveMask(size, mask, "");
  }
  /**
   * Values are read row by row, one float per pixel scaled by 255, so mask needs at least
   * width*height entries. Any exception is printed, and it leaves fileIndex unchanged.
   */
  public static void saveMask(Size size, float[] mask, String aSuffix) {
    System.out.println("saveMask "+mask+" - "+aSuffix);
    if (size==null) size = new Size(1920d, 1080d);
    try {
      int mode = CvType.CV_32FC1;
      Mat chnlMask = CvTools.createMat(size, mode);
      int dataIndex = 0;
      for (int y = 0; y < chnlMask.rows(); y++) {
        for (int x = 0; x < chnlMask.cols(); x++) {
          double[] pixel = new double[1];
          pixel[0] = (255f*mask[dataIndex++]);
          chnlMask.put(y, x, pixel);
        }
      }
      CvTools.saveImg(chnlMask, "E:/data/temp/mask"+aSuffix+fileIndex+".png");
      fileIndex++;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

}
