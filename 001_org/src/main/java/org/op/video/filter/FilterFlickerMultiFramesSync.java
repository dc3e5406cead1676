/*
 * Deprecated synchronous flicker filter that buffers the frames themselves, each tagged under meta
 * key "flickergray" with a quarter-size gray plane. When the buffer holds 2*window+1 frames, the
 * middle one is filtered on the calling thread by the same matching-pixel averaging, correcting
 * the V channel of HSV. The job's enabled flag is read on every frame. A switch to enabled makes
 * the next window frames return without being forwarded, and a switch to disabled flushes the
 * buffer.
 */
package org.op.video.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.processor.Image2Process;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

@Deprecated
public class FilterFlickerMultiFramesSync extends QueueProcessor
{

  /**
   * Arrival order is kept, and index window is the centre once the buffer is full.
   */
  private CopyOnWriteArrayList<Image2Process> frameBuffer = new CopyOnWriteArrayList<Image2Process>();
  protected int window = -1;
  /**
   * When set, each frame reloads its cut section from the job.
   */
  protected boolean isUpdateJpsEveryTime = false;
  /**
   * Enabled state seen on the previous frame, used to detect switches.
   */
  protected boolean isFiltering = false;
  /**
   * Counts down frames that are buffered but not forwarded right after filtering switches on.
   */
  private int framesToSkip = 0;

  public FilterFlickerMultiFramesSync(OrderedQueue outputQueue)
  {
    super(outputQueue);
  }






  @Override
  public boolean addToOutQueue(QueueElement queueElement)
  {
    return super.addToOutQueue(queueElement);
  }


  @Override
  public void cancel(Exception e)
  {
    // Clearing the buffer first means no buffered frame can be forwarded after cancelling.
    frameBuffer.clear();
    super.cancel(e);
  }


  /**
   * Adds 1 to weightsAccum at each pixel where frame lies within threshold of referenceFrame, and
   * zeroes the other pixels of frame in place. With threshold 10, a difference of 5 gives 6, which
   * is kept and counted, while 15 gives 16, which is zeroed.
   */
  public void countThreshold(Mat frame, Mat referenceFrame, int threshold, Mat weightsAccum)
  {
    Mat weightedDifferenceMat = CvTools.createMat(frame.size(), 0);
    Mat equalPixels = CvTools.createMat(frame.size(), 0);
    Core.absdiff(frame, referenceFrame, weightedDifferenceMat);
    // The +1, as in the async filter, keeps identical pixels from becoming 0 and counting as unmatched.
    Core.add(weightedDifferenceMat, new Scalar(1), weightedDifferenceMat);
    weightedDifferenceMat.convertTo(weightedDifferenceMat, CvType.CV_8UC1);
    Imgproc.threshold(weightedDifferenceMat, equalPixels, threshold, 255, Imgproc.THRESH_TOZERO_INV);

    // The self-division maps nonzero values to 1 and 0/0 to 0.
    Core.divide(equalPixels, equalPixels, equalPixels);
    equalPixels.convertTo(equalPixels, CvType.CV_32FC1);
    Core.add(equalPixels, weightsAccum, weightsAccum);

    Core.multiply(equalPixels, frame, frame);

    CvTools.release(equalPixels);
    CvTools.release(weightedDifferenceMat);

  }


  @Override
  protected void finishProcessing() { }


  /**
   * Called when filtering is switched off; the first window frames, already sent as filtered
   * centres, are dropped, then the rest are forwarded in order.
   */
  private void flush()
  {
    // Example with window 2 and five buffered frames: the first two are dropped, and the last
    // three are forwarded in order.
    System.out.print("flush: ");
    for (int i = 0; i < window; i++)
      pollFrame();
    while (frameBuffer.size() > 0)
    {
      Image2Process image2Process = pollFrame();
      System.out.print(" " + image2Process.getIndex());
      addToOutQueue(image2Process);
    }
    System.out.println("");
  }


  @Override
  protected int getNrOfThreads()
  {
    return 1;
  }


  @Override
  protected String getThreadPoolName()
  {
    return getClass().getName();
  }


  private synchronized void filterFrame(final Image2Process image2Process)
  {
    // A frame with a zero multiply count is forwarded as is.
    if (image2Process.getOutputMultiplyCount() <= 0)
    {
      addToOutQueue(image2Process);
      return;
    }

    if (!isFiltering)
    {
      addToOutQueue(image2Process);
      return;
    }

    long timestart = System.currentTimeMillis();

    System.out.print("++");

    // Equals 2*window+1, for example 7 for window 3; the buffer must already hold that many
    // frames.
    Mat[] grayFrames = new Mat[(window << 1) + 1];
    for (int i = 0; i < grayFrames.length; i++)
    {
      grayFrames[i] = (Mat) frameBuffer.get(i).getMeta("flickergray");
    }

    int threshold = image2Process.getJobParts().getFlicker().getThreshold();
    Mat grayCenterFrame = CvTools.clone(grayFrames[window]);
    // The gray planes are 8-bit, so they are converted to float for the subtraction and division
    // below.
    grayCenterFrame.convertTo(grayCenterFrame, CvType.CV_32FC1);
    Mat weightsAccum = CvTools.createMat(grayCenterFrame.size(), CvType.CV_32FC1);
    weightsAccum.setTo(new Scalar(0));
    Mat weightedImageAccum = CvTools.createMat(grayCenterFrame.size(), CvType.CV_32FC1);
    weightedImageAccum.setTo(new Scalar(0));
    for (int i = 0; i < grayFrames.length; i++)
    {
      Mat cloneFrame = CvTools.clone(grayFrames[i]);
      JMat grayFrame = (JMat) cloneFrame;
      // grayFrame is the same object as cloneFrame, so countThreshold receives the float plane and
      // masks it in place.
      cloneFrame.convertTo(cloneFrame, CvType.CV_32FC1);
      countThreshold(grayFrame, grayCenterFrame, threshold, weightsAccum);

      Core.add(weightedImageAccum, grayFrame, weightedImageAccum);

      CvTools.release(grayFrame);
    }
    Core.divide(weightedImageAccum, weightsAccum, weightedImageAccum);
    JMat kurveTrack = CvTools.createMat(grayCenterFrame.size(), CvType.CV_32FC1);
    Core.subtract(grayCenterFrame, weightedImageAccum, kurveTrack);
    // Pixels that no plane matched get a mask of 0 and receive no correction.
    Core.divide(weightsAccum, weightsAccum, weightsAccum);
    Core.multiply(kurveTrack, weightsAccum, kurveTrack);

    Imgproc.resize(kurveTrack, kurveTrack, image2Process.getMat().size(), 0, 0, Imgproc.INTER_NEAREST);
    Imgproc.blur(kurveTrack, kurveTrack, new Size(9, 9));

    Mat hsvFrame = CvTools.createMat();
    // Only V, channel 2 of HSV, is corrected.
    hsvFrame = CvTools.convertColorMode(image2Process.getMat(), Imgproc.COLOR_BGR2HSV);

    List<Mat> channels = new ArrayList<Mat>();
    Core.split(hsvFrame, channels);

    Mat chn = channels.get(2);
    chn.convertTo(chn, CvType.CV_32FC1);

    Core.subtract(chn, kurveTrack, chn);
    chn.convertTo(chn, CvType.CV_8UC1);
    Core.merge(channels, hsvFrame);
    Mat correctedRGBFrame = CvTools.convertColorMode(hsvFrame, Imgproc.COLOR_HSV2BGR);
    correctedRGBFrame.copyTo(image2Process.getMat());
    CvTools.release(correctedRGBFrame);
    CvTools.release(hsvFrame);
    CvTools.release(weightedImageAccum);
    CvTools.release(kurveTrack);
    CvTools.release(grayCenterFrame);
    CvTools.release(weightsAccum);
    CvTools.release(channels);

    addToOutQueue(image2Process);
    long timeend = System.currentTimeMillis();

    image2Process.setComputingTime(FilterFlicker.COMPUTINGTIME, timeend - timestart);

  }


  public boolean isInQueueProcessed()
  {
    return this.isInQueueProcessed;
  }


  private Image2Process pollFrame()
  {
    if (frameBuffer.size() > 0)
    {
      return frameBuffer.remove(0);
    }

    return null;
  }


  @Override
  protected Throwable process(QueueElement queueElement)
  {
    Image2Process image2Process = (Image2Process) queueElement;

    int windowSize = image2Process.getJobParts().getFlicker().getWindow();
    if (window < 0) window = windowSize;

    frameBuffer.add(image2Process);
    Mat hsvFrame = CvTools.convertColorMode(image2Process.getMat(), Imgproc.COLOR_RGB2GRAY);
    Mat grayFrame = CvTools.resize(hsvFrame, new Size(image2Process.getMat().width() / 4, image2Process.getMat().height() / 4));
    CvTools.release(hsvFrame);
    // Storing the plane on the frame lets filterFrame read every neighbour without reconverting.
    image2Process.setMeta("flickergray", grayFrame);

    // Caps the buffer at 2*window+1 by dropping the oldest frame.
    if (frameBuffer.size() > 2 * window + 1) pollFrame();
    if (isUpdateJpsEveryTime) image2Process.setCutSectionFromJob();
    if (!(this.isFiltering) && image2Process.getJobParts().getFlicker().isEnabled())
    {
      framesToSkip = window;
    }
    else
      if ((this.isFiltering) && !(image2Process.getJobParts().getFlicker().isEnabled()))
      {
        // The current frame is already buffered, so flush forwards it too.
        flush();
        this.isFiltering = false;
        return null;
      }

    this.isFiltering = image2Process.getJobParts().getFlicker().isEnabled();
    if (framesToSkip > 0)
    {
      framesToSkip--;
      return null;
    }
    // Disabled frames, and frames before index window, are forwarded at once.
    if (!this.isFiltering || image2Process.getIndex() < window)
    {
      System.out.print("--2");
      addToOutQueue(image2Process);
    }
    else
    {

      int count = frameBuffer.size();
      // Filters the centre frame once the window is full; pollFrame then removes the oldest frame,
      // not the centre.
      if (count > 2 * window)
      {
        Image2Process itemToFilter = frameBuffer.get(window);
        filterFrame(itemToFilter);
        pollFrame();
      }
    }

    return null;
  }


  public void setUpdateJpsEveryTime(boolean isUpdate)
  {
    isUpdateJpsEveryTime = isUpdate;
  }

}
