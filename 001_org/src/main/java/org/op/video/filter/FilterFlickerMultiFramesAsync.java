/*
 * Reduces frame-to-frame brightness flicker by comparing each frame's lightness with the frames
 * around it. process() reduces every enabled frame to a quarter-size, blurred, float L-plane (Lab
 * lightness) and appends it to grayFrames. From frame index window onward, it hands the frame to
 * filterFrame on a one-thread executor. filterFrame waits for 2*window+1 planes, averages the
 * pixels that match the centre plane, subtracts the centre's deviation from the full frame's L
 * channel, then drops the oldest plane and forwards the frame. Both methods share grayFrames, and
 * window is fixed by the first frame seen.
 */
package org.op.video.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.threading.NpThreadPool;
import org.op.tools.threading.ThreadTools;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.jobparts.JobPartFlicker;
import org.op.video.processor.Image2Process;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FilterFlickerMultiFramesAsync extends QueueProcessor
{

  /**
   * Planes in arrival order with the oldest at the head; each filterFrame call removes exactly
   * one, which moves the centre on by one frame.
   */
  private ConcurrentLinkedQueue<Mat> grayFrames = new ConcurrentLinkedQueue<Mat>();
  /**
   * Half-width of the window; stays -1 until the first process call copies it from the job, and
   * later job changes do not alter it.
   */
  private int window = -1;

  public FilterFlickerMultiFramesAsync(OrderedQueue outputQueue)
  {
    super(outputQueue);
  }


  @Override
  protected void finishProcessing() { }


  @Override
  protected int getNrOfThreads()
  {
    // A single thread keeps process calls, and so the appended planes, in frame order.
    return 1;
  }


  @Override
  protected String getThreadPoolName()
  {
    return getClass().getName();
  }


  /**
   * Filters the frame against the buffered neighbouring frames and passes it on.
   * 
   * @param image2Process
   */
  final synchronized void filterFrame(final Image2Process image2Process)
  {
    if (isCancelled()) return;
    // Sleeps until the full window is buffered; the loop ends early on cancel or when the input
    // has been fully processed.
    while (grayFrames.size() < 2 * window + 1 && !isCancelled() && !isInQueueProcessed() && ThreadTools.sleep())
    {
    }
    long timestart = System.currentTimeMillis();
    long timeend = System.currentTimeMillis();
    // At the end of the stream fewer planes than a full window remain, so while any are left the
    // frame goes out unfiltered and one plane is dropped.
    if (grayFrames.size() < 2 * window + 1)
    {
      if (grayFrames.size() > 0)
      {
        Mat poll = grayFrames.poll();
        CvTools.release(poll);
        timeend = System.currentTimeMillis();
        addToOutQueue(image2Process);
      }
    }
    else
    {
      // A zero multiply count skips the filter but still drops a plane and forwards the frame.
      if (image2Process.getOutputMultiplyCount() > 0)
      {
        JobPartFlicker flickerJob = image2Process.getJobParts().getFlicker();
        List<Mat> list = new ArrayList<>();
        list.addAll(grayFrames);
        // The local array shadows the field. Slot window is the centre plane, which is this
        // frame's own plane: with window 2, frame 2 waits for the planes of frames 0..4.
        Mat[] grayFrames = new Mat[Math.min(2 * window + 1, this.grayFrames.size())];
        for (int i = 0; i < grayFrames.length; i++)
        {
          grayFrames[i] = list.get(i);
        }
        int threshold = flickerJob.getThreshold();
        Mat grayCenterFrame = CvTools.clone(grayFrames[window]);
        Mat weightsAccum = CvTools.createMat(grayCenterFrame.size(), CvType.CV_32FC1);
        weightsAccum.setTo(new Scalar(0));
        Mat weightedImageAccum = CvTools.createMat(grayCenterFrame.size(), CvType.CV_32FC1);
        weightedImageAccum.setTo(new Scalar(0));
        for (int i = 0; i < grayFrames.length; i++)
        {
          Mat cloneFrame = CvTools.clone(grayFrames[i]);
          JMat grayFrame = (JMat) cloneFrame;

          Mat frame = cloneFrame;
          Mat weights = weightsAccum;
          Mat referenceFrame = grayCenterFrame;
          Mat weightedDifferenceMat = CvTools.createMat(grayFrame.size(), 0);
          Mat equalPixels = CvTools.createMat(frame.size(), 0);
          equalPixels.setTo(new Scalar(0));
          // Builds a 0/1 match mask. The +1 lifts identical pixels to 1 so they are not lost as
          // zero. THRESH_TOZERO_INV then zeroes values above threshold. With threshold 10, a
          // difference of 3 becomes 4 and is kept, while 20 becomes 21 and is zeroed.
          Core.absdiff(frame, referenceFrame, weightedDifferenceMat);
          Core.add(weightedDifferenceMat, new Scalar(1.0f), weightedDifferenceMat);
          weightedDifferenceMat.convertTo(weightedDifferenceMat, CvType.CV_8UC1);
          Imgproc.threshold(weightedDifferenceMat, equalPixels, threshold, 255, Imgproc.THRESH_TOZERO_INV);

          // OpenCV division turns every nonzero value into 1 and 0/0 into 0, giving the mask.
          Core.divide(equalPixels, equalPixels, equalPixels);
          equalPixels.convertTo(equalPixels, CvType.CV_32FC1);
          // weightsAccum counts, per pixel, how many planes in the window matched the centre.
          Core.add(equalPixels, weights, weights);

          // Zeroes the non-matching pixels in place; grayFrame is the same Mat, so only matched
          // values are summed below.
          Core.multiply(equalPixels, frame, frame);

          CvTools.release(equalPixels);
          CvTools.release(weightedDifferenceMat);
          Core.add(weightedImageAccum, grayFrame, weightedImageAccum);

          CvTools.release(grayFrame);
        }
        // Mean of the matching values per pixel; where no plane matched, the division yields 0.
        Core.divide(weightedImageAccum, weightsAccum, weightedImageAccum);
        JMat kurveTrack = CvTools.createMat(grayCenterFrame.size(), CvType.CV_32FC1);
        // The centre's deviation from its local mean is the flicker to remove.
        Core.subtract(grayCenterFrame, weightedImageAccum, kurveTrack);

        // Turns the counts into a 0/1 mask, so pixels that no plane matched get no correction.
        Core.divide(weightsAccum, weightsAccum, weightsAccum);
        Core.multiply(kurveTrack, weightsAccum, kurveTrack);
        // Nearest-neighbour upscaling to full size gives a blocky map, and the 9x9 blur smooths
        // it.
        Imgproc.resize(kurveTrack, kurveTrack, image2Process.getMat().size(), 0, 0, Imgproc.INTER_NEAREST);
        Imgproc.blur(kurveTrack, kurveTrack, new Size(9, 9));

        // Corrects only the L channel of Lab, then converts back and copies the result into the
        // frame's own Mat.
        Mat hsvFrame = CvTools.createMat();
        hsvFrame = CvTools.convertColorMode(image2Process.getMat(), Imgproc.COLOR_BGR2Lab);

        List<Mat> channels = new ArrayList<Mat>();
        Core.split(hsvFrame, channels);

        Mat chn = channels.get(0);
        chn.convertTo(chn, CvType.CV_32FC1);

        Core.subtract(chn, kurveTrack, chn);
        chn.convertTo(chn, CvType.CV_8UC1);
        Core.merge(channels, hsvFrame);
        Mat correctedRGBFrame = CvTools.convertColorMode(hsvFrame, Imgproc.COLOR_Lab2BGR);
        correctedRGBFrame.copyTo(image2Process.getMat());
        CvTools.release(correctedRGBFrame);
        CvTools.release(hsvFrame);
        CvTools.release(weightedImageAccum);
        CvTools.release(kurveTrack);
        CvTools.release(grayCenterFrame);
        CvTools.release(weightsAccum);
        CvTools.release(channels);
      }

      // Removing the oldest plane makes the next call's slot window line up with the next frame.
      Mat poll = grayFrames.poll();
      CvTools.release(poll);
      timeend = System.currentTimeMillis();
      addToOutQueue(image2Process);
    }

    // On the path that forwards nothing, timeend still equals timestart and the recorded time is
    // about 0.
    image2Process.setComputingTime(FilterFlicker.COMPUTINGTIME, timeend - timestart);

  }


  public boolean isInQueueProcessed()
  {
    return this.isInQueueProcessed;
  }


  @Override
  protected Throwable process(QueueElement queueElement)
  {
    final Image2Process image2Process = (Image2Process) queueElement;

    int windowSize = image2Process.getJobParts().getFlicker().getWindow();
    if (window < 0) window = windowSize;

    // Disabled frames are forwarded without buffering a plane.
    if (!image2Process.getJobParts().getFlicker().isEnabled())
    {
      addToOutQueue(image2Process);
      return null;
    }

    int maxQueue = 1 + 2 * window;

    Mat matc = image2Process.getMat();
    Mat hsvFrame = CvTools.convertColorMode(matc, Imgproc.COLOR_BGR2Lab);

    List<Mat> channels = new ArrayList<Mat>();
    Core.split(hsvFrame, channels);
    Mat frame = channels.get(0);
    int w = matc.width();
    int h = matc.height();
    // Example: 1920x1080 becomes 480x270. The blur kernel is 7 above width 1920, 5 from 641 to
    // 1920 and 3 up to 640.
    Size size = new Size(w / 4, h / 4);
    frame = CvTools.resize(frame, size);
    frame.convertTo(frame, CvType.CV_32FC1);
    CvTools.release(hsvFrame);
    CvTools.release(channels);
    Size s = new Size(7, 7);
    if (w <= 1920) s = new Size(5, 5);
    if (w <= 640) s = new Size(3, 3);
    Imgproc.blur(frame, frame, s);

    grayFrames.add(frame);

    // Frames before index window lack earlier neighbours and go out unfiltered, but their planes
    // still serve as neighbours for later frames.
    if (image2Process.getIndex() < window || isInQueueProcessed())
    {
      addToOutQueue(image2Process);
    }
    else
    {
      // The executor name is unique to this instance and has one thread, so filterFrame runs in
      // submission order.
      NpThreadPool.getInstance().getExecutor(getClass().getName() + "_innerprocess_" + hashCode(), 1).execute(new Runnable() {
        @Override
        public final void run()
        {
          filterFrame(image2Process);
        }
      });
    }

    // Throttles input by waiting up to 100 sleeps for filterFrame to bring the buffer back to
    // 1+2*window planes.
    int tries = 100;

    while (grayFrames.size() > maxQueue && tries > 0)
    {
      ThreadTools.sleep();
      tries--;
    }

    waitTillCanAdd();
    return null;
  }




}
