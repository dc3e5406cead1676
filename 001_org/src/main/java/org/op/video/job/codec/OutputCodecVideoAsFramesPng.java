/*
 * Exports frames as PNG files under the name "PNGs" and reports transparency support. Each call
 * returns a new CodecPng with its default settings.
 */
package org.op.video.job.codec;

public class OutputCodecVideoAsFramesPng extends OutputCodecVideoAsFrames
{
  public static final String OUT_FORMAT_PNGS          = "PNGs";

  @Override
  protected OutputCodecPhoto getCodec()
  {
    return new CodecPng();
  }

  @Override
  public String getDisplayName()
  {
    return OUT_FORMAT_PNGS;
  }

  @Override
  public boolean isSupportTransparency()
  {
    return true;
  }
}
