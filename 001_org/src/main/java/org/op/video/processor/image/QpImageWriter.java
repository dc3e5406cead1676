/*
 * Final queue stage that writes each image through the job's photo output codec on two threads and
 * forwards nothing.
 */
package org.op.video.processor.image;

import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.codec.OutputCodecPhoto;
import org.op.video.processor.Image2Process;

public class QpImageWriter extends QueueProcessor {

    public QpImageWriter(OrderedQueue inQ) {
        // The queue passed here is handed to the base class as its output queue.
        super(inQ);
    }

    @Override
    protected void finishProcessing() {
        isInQueueProcessed = true;
    }

    @Override
    protected int getNrOfThreads() {
        return 2;
    }

    @Override
    protected String getThreadPoolName() {
        return getClass().getName();
    }

    @Override
    protected Throwable process(QueueElement queueElement) {
        Image2Process i2p = (Image2Process) queueElement;
        OutputCodecPhoto writer = (OutputCodecPhoto) i2p.getJob().getOutputSettings().getOutCodec();
        // The output codec must be an OutputCodecPhoto, or the cast fails.
        writer.write(i2p, true);
        return null;
    }

}
