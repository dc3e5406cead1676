/*
 * Source of frames for GeneratedFrameToVideoProcessor, exposed as an ordered queue.
 */
package org.op.video.processor;

import org.op.tools.threading.pipeline.OrderedQueue;

public interface IFrameGenerator
{
  public OrderedQueue getQueue();
}
