/*
 * Turns queued Job elements into images: each job's input image is read, given a running index and
 * passed to the output queue. It runs on two threads.
 */
package org.op.video.processor.image;

import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;

public class QpImageReader extends QueueProcessor {

    /**
     * Static and volatile, so the count is shared by all instances and changes are visible across
     * threads.
     */
    private static volatile int imageIndex = 0;

    public static final int NR_THREADS = 2;

    public QpImageReader(OrderedQueue outQ) {
        super(outQ);
        // Each new reader restarts the numbering at 0.
        imageIndex = 0;
    }

    @Override
    protected void finishProcessing() {
        isInQueueProcessed = true;
    }

    @Override
    protected int getNrOfThreads() {
        return NR_THREADS;
    }

    @Override
    protected String getThreadPoolName() {
        return getClass().getName();
    }

    @Override
    protected Throwable process(QueueElement queueElement) {
        // The queue element wraps a Job, not an Image2Process.
        Job job = (Job) queueElement.getElement();
        Image2Process i2p = new ImageReader().read(job);
        assignIndex(i2p);
        addToOutQueue(i2p);
        return null;
    }

    /**
     * Synchronized, so the two threads of one instance never give the same index or skip one.
     */
    private synchronized void assignIndex(Image2Process i2p) {
        // assign index
        i2p.setIndex(imageIndex);
        imageIndex++;
    }

}
