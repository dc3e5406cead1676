/*
 * Saves each queued image as a JPEG file named with a running counter and does not forward it to
 * an output queue. It runs on a single thread.
 */
package org.op.video.processor.image;

import org.op.opencv.CvTools;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.processor.Image2Process;

public class QpConsumeDebug extends QueueProcessor {

    /**
     * Static, so the numbering continues across instances.
     */
    private static int imageCounter = 0;

    public QpConsumeDebug(OrderedQueue outQueue) {
        super(outQueue);
    }

    @Override
    protected void finishProcessing() {
        isInQueueProcessed = true;
    }

    @Override
    protected int getNrOfThreads() {
        // One thread keeps the unsynchronised counter increments and file names in sequence.
        return 1;
    }

    @Override
    protected String getThreadPoolName() {
        return getClass().getName();
    }

    @Override
    protected Throwable process(QueueElement queueElement) {
        Image2Process image2process = (Image2Process) queueElement;
        String file = "E:/Data/temp/img" + imageCounter + ".jpg";
        // The file name uses the counter before it is incremented, so the first file ends in
        // img0.jpg.
        CvTools.saveImg(image2process.getMat(), file);
        imageCounter++;
        return null;
    }
}
