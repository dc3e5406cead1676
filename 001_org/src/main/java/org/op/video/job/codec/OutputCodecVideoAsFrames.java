/*
 * Exports a video as one still file per frame by handing each frame to the photo codec returned by
 * getCodec. Quality choice and file extension come from that photo codec. This codec adds no
 * ffmpeg arguments, reports zero bitrate and size, has no audio and has no frame encoder. write
 * repeats the naming rules of OutputCodecPhoto.write with a frame-number suffix but does no
 * resizing, and it returns the name it used.
 */
package org.op.video.job.codec;

import java.io.File;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.tools.files.FileTools;
import org.op.tools.misc.StringTools;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;
import org.opencv.core.Mat;

public abstract class OutputCodecVideoAsFrames extends OutputCodecVideo
{
  public OutputCodecVideoAsFrames()
  {
    super();
  }
  
  @Override
  public boolean canChooseQuality()
  {
    // In the shown subclasses getCodec builds a new codec on each call, so this check creates a
    // throwaway instance.
    return getCodec().canChooseQuality();
  }
  
  @Override
  protected int getBitratePerSecond(final int width, final int height, final float fps)
  {
    return 0;
  }
  
  protected abstract OutputCodecPhoto getCodec();

  @Override
  public long getExpectedOutSize(final OutputSettings settings)
  {
    return 0;
  }
  
  @Override
  public String getFileExtension()
  {
    return getCodec().getFileExtension();
  }

  @Override
  public IFrameEncoder getFrameEncoder()
  {
    return null;
  }

  @Override
  public int getOutputBitratePerSecond(final Job job)
  {
    return 0;
  }

  @Override
  public boolean isAudioSupported()
  {
    return false;
  }

  @Override
  public boolean isNonDecodableAudioCopySupported()
  {
    return false;
  }

  @Override
  public boolean isOutputAsIndividualFrames()
  {
    return true;
  }

  @Override
  public boolean isVideoAsFrames()
  {
    return true;
  }
  
  /**
   * An empty hook that subclasses can override. It receives a list of file names for the job.
   */
  public void postProcess(final List<String> fileNames, final Job job)
  {
  }

  @Override
  public void putAudioParams(final FfMpegExecutor fmpeg, final Job job)
  {
    // Nop
  }

  @Override
  public void putVideoParams(final FfMpegExecutor fmpeg, final Job job)
  {
    // Nop
  }

  /** @return Filename */
  public String write(final Job job, Mat frame, final boolean allowRename, final int frameNumToWrite)
  {
    if (CvTools.isEmpty(frame))
    {
      frame = CvTools.clone(CvTools.IMGPROCERR);
    }

    final OutputSettings outputSettings = job.getOutputSettings();
    final boolean overwritePossible = allowRename;
    // The suffix is a space followed by the frame number formatted by StringTools.toString with
    // argument 5, so each frame gets a distinct file name.
    final String suffix = " " + StringTools.toString(frameNumToWrite, 5);
    String file = outputSettings.getOutputFile(true, suffix);
    // The input-file check uses the unsuffixed name. A frame file is deleted only when renaming is
    // allowed and that base name is not the input's read name.
    if (overwritePossible && !outputSettings.getOutputFile(false).equals(job.getInputFile().getReadFileName()))
    {
      // When renaming is allowed the numbered name is reused directly, replacing any existing
      // file of that frame.
      file = outputSettings.getOutputFile(false, suffix);
      new File(file).delete();
      if (new File(file).exists())
      {
        file = outputSettings.getOutputFile(true, suffix);
      }
    }
    // This runs once per frame, each time with the current frame's file name.
    outputSettings.setWrittenOutputFile(outputSettings.getOutCodec().getFileExtension(), file);
    new File(FileTools.getPath(file)).mkdirs();

    final String writeFileName = file;
    // Unlike OutputCodecPhoto.write, the frame is passed on without resizing. getCodec is called
    // for every frame.
    getCodec().doWrite(job, frame, writeFileName);
    return writeFileName;
  }
}
