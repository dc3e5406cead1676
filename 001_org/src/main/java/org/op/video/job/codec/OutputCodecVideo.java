/*
 * Base for formats written through an ffmpeg invocation. Subclasses add their video and audio
 * arguments to the executor, supply a bitrate rule and supply a frame encoder. Metadata is added
 * as "-metadata name=value" pairs only while the job's meta is enabled. By default audio is
 * supported, output is motion, and a size fix is required.
 */
package org.op.video.job.codec;

import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public abstract class OutputCodecVideo extends OutputCodec
{
  /** Pixel count of a 1920x1080 frame. */
  public static final int  HDRES                     = 2073600;

  @Override
  public boolean isAudioSupported()
  {
    return true;
  }
  
  protected abstract int getBitratePerSecond(int width, int height, final float fps);

  public abstract IFrameEncoder getFrameEncoder();

  public abstract int getOutputBitratePerSecond(Job job);

  @Override
  public boolean isMotionFormat()
  {
    return true;
  }

  public abstract boolean isNonDecodableAudioCopySupported();

  public boolean isOutputAsIndividualFrames()
  {
    return false;
  }
  
  @Override
  public boolean isSizeFixRequired()
  {
    return true;
  }
  
  public abstract void putAudioParams(FfMpegExecutor fmpeg, Job job);
    
  protected void putMeta(final FfMpegExecutor fmpeg, final String name, final String value)
  {
    // A value is skipped when it is null, empty or the text "null" in any case. There is no trim
    // here, so a value of only spaces is still written.
    if (value != null && value.length() > 0 && !value.equalsIgnoreCase("null"))
    {
      fmpeg.addArgument("-metadata");
      fmpeg.addArgument(name + "=" + value);
    }
  }

  public void putMetaParams(final FfMpegExecutor fmpeg, final Job job)
  {
    final OutputMeta meta = job.getOutputSettings().getMeta();
    if (meta.isEnabled())
    {
      putMeta(fmpeg, "title", meta.getTitle());
      putMeta(fmpeg, "artist", meta.getArtist());
      putMeta(fmpeg, "copyright", meta.getCopyright());
      putMeta(fmpeg, "comment", meta.getComment());
    }
  }

  public abstract void putVideoParams(FfMpegExecutor fmpeg, Job job);
}
