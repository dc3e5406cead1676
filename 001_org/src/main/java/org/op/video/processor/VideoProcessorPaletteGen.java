/*
 * Video processor whose frames end in the palette-generation writer, built with the caller's
 * options string.
 */
package org.op.video.processor;

import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.video.job.Job;
import org.op.video.job.codec.OutputCodec;
import org.op.video.processor.ffmpeg.QpVideoFramesWriteWriter;
import org.op.video.processor.ffmpeg.QpVideoFramesWriteWriterPaletteGen;
import org.opencv.core.Size;

public class VideoProcessorPaletteGen extends VideoProcessor
{
  private final String paletteOptions;

  public VideoProcessorPaletteGen(final Job job, final String paletteOptions)
  {
    super(job);
    this.paletteOptions = paletteOptions;
  }

  /**
   * Replaces the base writer choice, so the codec argument and the individual-frames check play no
   * part.
   */
  @Override
  protected QpVideoFramesWriteWriter getFramesWriter(final OrderedQueue queue, final Size actualSize, final boolean overwrite, final OutputCodec outCodec)
  {
    return new QpVideoFramesWriteWriterPaletteGen(queue, job, paletteOptions, actualSize, overwrite);
  }
}
