/*
 * Marks every subclass as a motion format and leaves everything else abstract.
 */
package org.op.video.job.codec;

public abstract class OutputCodecFrameAssembler extends OutputCodec
{
  @Override
  public boolean isMotionFormat()
  {
    return true;
  }
}
