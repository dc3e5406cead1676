/*
 * Single-threaded pipeline stage that passes every Image2Process on to its out queue. When an
 * element's output multiply count is above zero, it is first blended with a frame from a
 * registered side queue. Each side queue covers a frame range, and the matching one supplies both
 * the alpha and the frame to mix in. Subclasses override blend to change that step.
 */
package org.op.video.processor.image;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.effects.ImageBlending;
import org.op.tools.app.JavaApplication;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;

public class QueueBlender extends QueueProcessor
{
  /**
   * Searched in insertion order, so where ranges overlap the queue added first wins.
   */
  private final List<QueueToBlend> blendQueues = new ArrayList<>();

  public QueueBlender(OrderedQueue aInQueue)
  {
    super(aInQueue);
  }

  public void addQueueToBlend(QueueToBlend queue) {
    blendQueues.add(queue);
  }

  /**
   * A side queue matches when startFrame <= frame index < endFrame, and one element is polled even
   * when alpha is 0, which keeps that queue in step with the frames.
   */
  protected void blend(Image2Process aIP2) {
    // not even tested.
    System.out.println("QueueBlender.blend() never used/tested.");
    int frameIndex = aIP2.getFrameIndex();
    QueueToBlend thisQueue = null;
    for (QueueToBlend queue : blendQueues) {
      if (queue.startFrame<=frameIndex && queue.endFrame>frameIndex) {
        thisQueue = queue;
        break;
      }
    }
    if (thisQueue!=null) {
      float alpha = thisQueue.getAlpha(frameIndex);
      QueueElement qe = thisQueue.queue.poll();
      if (alpha>0 && qe!=null) {
        Mat m1 = aIP2.getMat();
        Mat m2 = ((Image2Process)qe).getMat();
        ImageBlending ib = new ImageBlending();
        ib.normal(m1, null, m2, alpha, null);
      }
    }
  }

  @Override
  protected void finishProcessing() {
  }

  @Override
  protected int getNrOfThreads()
  {
    return 1;
  }

  @Override
  protected String getThreadPoolName() {
    return getClass().getName();
  }

  @Override
  protected Throwable process(QueueElement aElement)
  {
    try {
      Image2Process pEl = (Image2Process)aElement;
      int mult = pEl.getOutputMultiplyCount();
      if (mult>0) {
        blend(pEl);
      }
      addToOutQueue(pEl);
    } catch (Exception ex) {
      JavaApplication.log(ex);
      return ex;
    }
    return null;
  }

}
