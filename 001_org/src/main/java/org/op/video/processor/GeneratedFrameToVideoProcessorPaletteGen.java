/*
 * Generated-frame processor whose writer is the palette-generation writer, set up with an options
 * string supplied by the caller.
 */
package org.op.video.processor;

import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.video.job.Job;
import org.op.video.job.codec.OutputCodec;
import org.op.video.processor.ffmpeg.QpVideoFramesWriteWriter;
import org.op.video.processor.ffmpeg.QpVideoFramesWriteWriterPaletteGen;
import org.opencv.core.Size;

public class GeneratedFrameToVideoProcessorPaletteGen extends GeneratedFrameToVideoProcessor
{
  /**
   * Handed unchanged to the writer and not read here.
   */
  private final String paletteOptions;

  public GeneratedFrameToVideoProcessorPaletteGen(final Job job, final IFrameGenerator frameGenerator, final String paletteOptions)
  {
    super(job, frameGenerator);
    this.paletteOptions = paletteOptions;
  }

  /**
   * Replaces the base choice of writer, so the output codec argument and its individual-frames
   * check are ignored.
   */
  @Override
  protected QpVideoFramesWriteWriter getFramesWriter(final OrderedQueue queue, final Size actualSize, final boolean overwrite, final OutputCodec outCodec)
  {
    return new QpVideoFramesWriteWriterPaletteGen(queue, job, paletteOptions, actualSize, overwrite);
  }
}
