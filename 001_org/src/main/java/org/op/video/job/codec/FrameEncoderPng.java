/*
 * Encodes one OpenCV frame as PNG bytes in memory, using compression level 9 and the default PNG
 * strategy, and reports "png" as its codec name.
 */
package org.op.video.job.codec;

import org.op.opencv.CvTools;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.imgcodecs.Imgcodecs;

public class FrameEncoderPng
  implements IFrameEncoder
{
  @Override
  public byte[] getData(final Mat frame)
  {
    MatOfByte mob = new MatOfByte();
    Imgcodecs.imencode(".png", frame, mob, new MatOfInt(new int[] {Imgcodecs.CV_IMWRITE_PNG_COMPRESSION, 9, Imgcodecs.CV_IMWRITE_PNG_STRATEGY_DEFAULT}));
    final byte[] data = mob.toArray();
    // The byte array is a separate Java copy of the buffer, so the native MatOfByte can be
    // released before returning.
    CvTools.release(mob);
    return data;
  }

  @Override
  public String getVCodec()
  {
    return "png";
  }
}
