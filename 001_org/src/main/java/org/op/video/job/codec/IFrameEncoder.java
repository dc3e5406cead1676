/*
 * Turns a frame into encoded bytes and names the codec for those bytes.
 */
package org.op.video.job.codec;

import org.opencv.core.Mat;

public interface IFrameEncoder
{
  byte[] getData(Mat frame);

  String getVCodec();
}
