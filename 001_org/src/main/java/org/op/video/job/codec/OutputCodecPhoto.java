/*
 * Writes one still image per job. write chooses the target file name, records it on the output
 * settings and creates its directory. It then resizes the image when needed and passes it to the
 * subclass's doWrite. Subclasses can use writeFile to store the image with one retry. For still
 * formats the size estimate is zero, there is no audio, and no size fix is required.
 */
package org.op.video.job.codec;

import java.io.File;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.files.FileTools;
import org.op.tools.threading.ThreadTools;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Size;

public abstract class OutputCodecPhoto extends OutputCodec
{
  @Override
  public long getExpectedOutSize(final OutputSettings settings)
  {
    return 0;
  }

  @Override
  public boolean isAudioSupported()
  {
    return false;
  }

  @Override
  public boolean isMotionFormat()
  {
    return false;
  }

  @Override
  public boolean isSizeFixRequired()
  {
    return false;
  }

  /**
   * Gets the frame in its final size and the final file name. Everything around naming and
   * resizing is handled in write.
   */
  public abstract void doWrite(Job job, final Mat frame, String writeFileName);
  
  public void write(final Image2Process img, final boolean allowRename)
  {
    Mat image = img.getMat();
    // A missing or empty image is replaced with a clone of the shared error image rather than the
    // shared instance itself. This matters because the resize step can release the image it
    // replaces.
    if (CvTools.isEmpty(image))
    {
      image = CvTools.clone(CvTools.IMGPROCERR);
    }
    final Job job = img.getJob();
    final OutputSettings outputSettings = job.getOutputSettings();
    final boolean overwritePossible = allowRename;
    // The name from getOutputFile(true) is the fallback. The false variant is used only when
    // renaming is allowed and its name differs from the input's read name, so the source file
    // itself is never deleted here.
    String file = outputSettings.getOutputFile(true);
    if (overwritePossible && !outputSettings.getOutputFile(false).equals(job.getInputFile().getReadFileName()))
    {
      file = outputSettings.getOutputFile(false);
      new File(file).delete();
      // If the delete did not take effect, the code falls back to the true variant instead of
      // writing over a file that still exists.
      if (new File(file).exists())
      {
        file = outputSettings.getOutputFile(true);
      }
    }
    // The extension comes from the job's configured out codec, not from this instance.
    outputSettings.setWrittenOutputFile(outputSettings.getOutCodec().getFileExtension(), file);
    new File(FileTools.getPath(file)).mkdirs();
    
    String writeFileName = file;
    // Because && binds tighter than ||, a resize happens whenever isResize() is true. It also
    // happens when the size differs and the target width is at least 1. For example, a 1920x1080
    // image with an out size of 1280x720 is resized even when isResize() is false.
    if (outputSettings.isResize() || !image.size().equals(outputSettings.getOutSize())
        && outputSettings.getOutSize().width >= 1 && outputSettings.getOutSize().height >= 0)
    {
      final Size targetSize = outputSettings.getOutSize();
      final Size destSize = CvTools.fitIn(image.width(), image.height(), targetSize.width, targetSize.height);
      final Mat image2 = CvTools.resize(image, destSize);
      // Only the image being replaced is released; image now refers to the resized matrix that
      // goes on to doWrite.
      CvTools.release(image);
      image = image2;
    }
    this.doWrite(job, image, writeFileName);
    JavaApplication.log("finished image export");
    // statistics counter of exported images
    AppOptionsStore.getInstance().incrementIntOption(59, 1);
  }
  
  /**
   * Makes at most two attempts and judges success only by whether the file exists afterward.
   * Trace: c starts at 2, the first failure logs "repeating" and sets c to 1, and the second
   * failure logs "giving up" and sets c to 0. Each failure waits 500 ms, and the method returns
   * without an exception either way.
   */
  protected void writeFile(final Mat image, final String writeFileName, final MatOfInt flags)
  {
    boolean bExists = true;
    int c = 2;
    do
    {
      // When flags is null, the overload without flags is used.
      if (flags != null)
      {
        CvTools.imwrite(writeFileName, image, flags);
      }
      else
      {
        CvTools.imwrite(writeFileName, image);
      }
      bExists = new File(writeFileName).exists();
      if (!bExists)
      {
        JavaApplication.log("File not written: " + writeFileName);
        c--;
        if (c > 0)
          JavaApplication.log("-> repeating");
        else
          JavaApplication.log("-> giving up");
        ThreadTools.sleep(500);
      }
    }
    while (c > 0 && !bExists);
  }
}
