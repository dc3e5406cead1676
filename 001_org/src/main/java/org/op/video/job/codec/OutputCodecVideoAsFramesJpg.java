/*
 * Exports frames as JPG files under the name "JPGs". Each call to getCodec builds a
 * non-progressive JPG codec that carries this codec's quality.
 */
package org.op.video.job.codec;

public class OutputCodecVideoAsFramesJpg extends OutputCodecVideoAsFrames
{
  public static final String OUT_FORMAT_JPGS          = "JPGs";

  @Override
  protected OutputCodecPhoto getCodec()
  {
    final CodecJpg jpg = new CodecJpg();
    jpg.allowProgressive = false;
    jpg.setQuality(getQuality());
    return jpg;
  }

  @Override
  public String getDisplayName()
  {
    return OUT_FORMAT_JPGS;
  }
}
