/*
 * Queue stage that runs a list of image filters through an ImageFilterer on a configurable number
 * of threads and passes every image on to its output queue. A filter exception is logged and
 * cancels the pipeline when one is attached. A stage given its own thread-pool name terminates
 * that pool in finalize.
 */
package org.op.video.processor.image;

import java.util.List;
import java.util.concurrent.Semaphore;

import org.op.tools.app.JavaApplication;
import org.op.tools.threading.NpThreadPool;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.filter.FilterBase;
import org.op.video.processor.Image2Process;

public class QpImageFilterer extends QueueProcessor {

    private ImageFilterer imageFilterer;
    /**
     * Defaults to the class name; finalize treats that default as a shared pool and does not
     * terminate it.
     */
    private String threadPoolName = getClass().getName();

    private int nrOfThreads;

    public QpImageFilterer(OrderedQueue outQueue, int nrOfThreads, List<FilterBase> filters) {
        super(outQueue);
        this.imageFilterer = new ImageFilterer(filters);
        this.nrOfThreads = nrOfThreads;
        // nrOfThreads must be assigned before this line, because getNrOfThreads supplies the
        // permit count.
        sema = new Semaphore(getNrOfThreads());
    }

    public void filter(Image2Process i2p) {
        try {
            imageFilterer.filter(i2p);
        } catch (Exception e) {
            JavaApplication.log(e);
            // The pipeline is cancelled only when one is attached; the image is still forwarded
            // afterwards by process.
            if (pipeline != null) {
                pipeline.cancel(e);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            // do not kill base classes threadpool
            if (!this.threadPoolName.equals(this.getClass().getName())) {
                NpThreadPool.getInstance().terminateExecutor(this.threadPoolName);
            }
        } catch (Exception e) {
            JavaApplication.log(e);
        }
    }

    @Override
    protected void finishProcessing() {

    }

    @Override
    protected int getNrOfThreads() {
        return nrOfThreads;
    }

    @Override
    protected String getThreadPoolName() {
        return threadPoolName;
    }

    @Override
    protected Throwable process(QueueElement queueElement) {
        Image2Process i2p = (Image2Process) queueElement;

        // Filters run only for images with a positive output multiply count or whose job parts
        // report queue filters; other images pass through unchanged.
        if (i2p.getOutputMultiplyCount() > 0
                || (i2p.getJobParts() != null && i2p.getJobParts().hasQueueFilters())) {
            filter(i2p);
        }
        // A rejected hand-off is reported as a returned Throwable rather than thrown.
        if (!addToOutQueue(i2p)) {
            return new Exception("addToOutQueue(i2p)==FALSE");
        }
        return null;
    }

    /**
     * @param threadPoolName the threadPoolName to set
     */
    public void setThreadPoolName(String threadPoolName) {
        this.threadPoolName = threadPoolName;
    }

}
