/*
 * Makes the output loop by fading its last frames into its first ones. The first bufferSize frames
 * reaching blend are copied into frameQueue and dropped from output. Once the remaining count
 * falls to bufferSize, each frame is mixed with the next buffered copy at a rising alpha, and that
 * copy is then released.
 */
package org.op.video.processor.image;

import org.op.opencv.CvTools;
import org.op.opencv.effects.ImageBlending;
import org.op.tools.app.JavaApplication;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;

public class SeamlessLoopBlender extends QueueBlender
{
  private OrderedQueue frameQueue = new OrderedQueue(-1);
  private final int bufferSize;
  private int blendedFrames = 0;
  private int frameCounter = 0;
  private int totalFrames = -1;
  private boolean bufferFull = false;

  public SeamlessLoopBlender(OrderedQueue aInQueue, int aBufferSize)
  {
    super(aInQueue);
    bufferSize = aBufferSize;
  }

  @Override
  protected void blend(Image2Process aIP2)
  {
    // The total is fps times duration in seconds, rounded and at least 1; on failure it stays -1
    // and is tried again on the next frame.
    if (totalFrames<0) {
      try {
        Job job = aIP2.getJob();
        double fps = job.getOutputSettings().getEffectiveOutFps();
        double dur = job.getDurationMs(true, true)/1000d;
        int frmCnt = (int)Math.round(fps*dur);
        totalFrames = Math.max(1, frmCnt);
      } catch (Exception ex) {
        totalFrames = -1;
      }
    }

    if (!bufferFull && frameQueue.size()<bufferSize) {
      try {
        Mat m = aIP2.getMat().clone();
        Image2Process pIP2 = new Image2Process(frameQueue.size(), aIP2.getFrameIndex(), m, aIP2.getJob());
        frameQueue.add(pIP2);
        aIP2.setOutputMultiplyCount(0); // don't save this frame
      } catch (Exception ex) {
        JavaApplication.log(ex);
      }
    }
    if (frameQueue.size()>=bufferSize) {
      bufferFull = true;
    }

    // Example with 100 total frames and bufferSize 10: counter 90 gives framesLeft 10 and alpha
    // 0.1 with copy 0, and counter 99 gives alpha 1.0 with copy 9.
    int framesLeft = totalFrames-frameCounter;
    if (framesLeft <= bufferSize) {
      blendedFrames++;
      float alpha = ((float)blendedFrames) / bufferSize;
      QueueElement qe = frameQueue.poll();
      if (alpha>0 && qe!=null) {
        Mat m1 = aIP2.getMat();
        Mat m2 = ((Image2Process)qe).getMat();
        new ImageBlending().normal(m1, null, m2, alpha, null);
        CvTools.release(m2);
      }
    }
    frameCounter++;
  }

  @Override
  protected String getThreadPoolName() {
    return getClass().getName();
  }




}
