package org.op.video.processor.image;

import org.op.tools.threading.pipeline.OrderedQueue;

/**
 * A queue of frames to blend into the output over the frame range startFrame..endFrame, fading in
 * or out.
 */
public class QueueToBlend
{
  /** alpha rises from 0 to 1 over the frame range. */
  public static final int BLEND_IN = 1;

  /** alpha falls from 1 to 0 over the frame range. */
  public static final int BLEND_OUT = 2;

  final OrderedQueue queue;
  final int startFrame;
  final int endFrame;
  private final int direction;

  /**
   *
   * @param aStartFrame the start frame / outputIndex of this queue, usually outputIndex>=0
   * @param aEndFrame the end frame / outputIndex of this queue, usually outputIndex<nr of frames
   * @param aDir the direction in which we calc the alpha: from 0 to 1 when aDir=BLEND_IN. from 1 to 0 otherwise
   */
  public QueueToBlend(OrderedQueue aQueue, int aStartFrame, int aEndFrame, int aDir) {
    queue = aQueue;
    startFrame = aStartFrame;
    endFrame = aEndFrame;
    direction = aDir;
  }

  /**
   * Returns 0.0...1.0 for frameIndex between startFrame and endFrame.
   */
  public float getAlpha(int aFrameIndex) {
    // An empty range returns full weight, which also avoids dividing by zero.
    if (endFrame==startFrame) return 1;
    // Example: start 10, end 20, frame 15 gives 0.5; with BLEND_OUT the result is 0.5 as well, and
    // frame 12 gives 0.8.
    float alpha = ((float)aFrameIndex-startFrame)/((float)endFrame-startFrame);
    // Any direction other than BLEND_IN is treated as a fade out.
    if (direction==QueueToBlend.BLEND_IN) return alpha;
    return 1-alpha;
  }
}
