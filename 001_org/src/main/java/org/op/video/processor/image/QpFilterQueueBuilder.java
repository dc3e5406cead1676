package org.op.video.processor.image;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.app.JavaApplication;
import org.op.tools.numbers.MathTools;
import org.op.tools.os.OsTools;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.video.filter.FilterBase;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class QpFilterQueueBuilder {

    /**
     * available threads? 
     * 75% of cores (at most 16), further limited by RAM in MB divided by the image width in px.
     * 
     * @param firstBufferSize
     * @return nr of available threads for processing
     */
    public int getAvailableThreads(Size firstBufferSize) {
        try {
            int out;
            int processors;
            // Example: 8 cores gives 6; fewer than 4 cores gives 1 thread.
            int quater3 = 3 * OsTools.getProcessors() / 4;
            if (quater3 < 3) {
                return 1;
            } else {
                processors = quater3;
            }
            // limit processors to 1..16
            int limitedProcessors = MathTools.clamp(processors, 1, 16);

            long ram = OsTools.getRAMMb();
            double px = firstBufferSize.width;
            // Example: 16000 MB of RAM at 3840 px wide gives about 4 threads, which is then capped
            // by the core limit.
            double processorsCalced = ram / px;

            out = (int) Math.round(processorsCalced);
            out = MathTools.clamp(out, 1, limitedProcessors);
            JavaApplication.log("Using threads: " + out
                    + " for " + OsTools.getProcessors() + " cores, " + ram + "MB RAM, " + ((int) px) + "px wide");
            return out;
        } catch (Exception e) {
            JavaApplication.log("Could not calc nr of threads, using 2");
            JavaApplication.log(e);
            // Any failure, such as a null buffer size, falls back to 2 threads.
            return 2;
        }
    }

    /**
     * create filter queue, all filters in multiple threads
     * 
     * @param out
     * @param job
     * @param isPreview
     * @param mapinputsize
     * @param firstBufferSize
     */
    public List<QpImageFilterer> getFilterers(OrderedQueue out, Job job, boolean isPreview, Size mapinputsize, Size firstBufferSize) {
        int processors = getAvailableThreads(firstBufferSize);
        List<FilterBase> selectFromJobparts = job.getFilters(isPreview, mapinputsize);
        QpImageFilterer filter = new QpImageFilterer(out,
                processors, selectFromJobparts);
        List<QpImageFilterer> arr = new ArrayList<QpImageFilterer>();
        arr.add(filter);
        return arr;
    }

    /**
     * create queue, split filters into chained filterers by reference compute time
     * 
     * @param outQueue
     * @param job
     * @param isPreview
     * @param firstBufferSize
     */
    public List<QpImageFilterer> getFilterersFineTuned(OrderedQueue outQueue, Job job, boolean isPreview, Size firstBufferSize) {
        List<QpImageFilterer> outArray = new ArrayList<>();
        int nrOfThreads = getAvailableThreads(firstBufferSize);
        List<FilterBase> filterList = job.getFilters(isPreview);
        // Integer division can give 0 when the total time is smaller than the thread count, so
        // the result is kept at 1 or more for the division at the later line.
        int optimalTime = Math.max(1, sumReferenceComputeTime(filterList) / nrOfThreads);
        for (int i = 0; i < nrOfThreads; i++) {
            List<FilterBase> select = selectFiltersForThread(i, nrOfThreads, optimalTime, filterList);
            if (select == null || select.size() <= 0) {
                // Stops as soon as the filters run out, so fewer stages than threads may be
                // created.
                break;
            }
            // remove selected
            filterList.removeAll(select);
            int sum = sumReferenceComputeTime(select);
            int nrOfThreadsForLastCol = 1 + sum / optimalTime;
            nrOfThreadsForLastCol = MathTools.clamp(nrOfThreadsForLastCol, 1, 4);
            QpImageFilterer lastQueueFilter = new QpImageFilterer(outQueue, nrOfThreadsForLastCol, select);
            lastQueueFilter.setThreadPoolName(lastQueueFilter.getClass().getName() + "__" + lastQueueFilter.hashCode());
            outArray.add(lastQueueFilter);
            // Stages are chained: each new stage's input queue is the previous stage's output
            // queue, so the list runs from the last stage to the first.
            outQueue = lastQueueFilter.getOutQueue();
        }
        return outArray;
    }

    private static List<FilterBase> selectFiltersForThread(int currentThread,
            int nrOfThreads, int optimalTime, List<FilterBase> inputFilterlist) {
        FilterBase part;
        if (inputFilterlist.size() <= 0) {
            return null;
        }
        List<FilterBase> out;
        out = new ArrayList<>();
        // Only non-final stages are cut by time; the final stage takes every filter that is left.
        if (currentThread < nrOfThreads - 1) {
            int sum = 0;
            for (FilterBase p : inputFilterlist) {
                part = p;
                // check if filter has to be done
                if (part.getJobPart() != null && part.getJobPart().isEnabled()) {
                } else {
                    // Disabled filters cost no time, but they stay in order with the enabled ones.
                    out.add(part);
                    // disabled
                    continue;
                }
                // if out has something, sum will be bigger than 0
                if (sum > 0 && sum + part.getReferenceComputeTime() > optimalTime) {
                    return out;
                }
                if (part.getJobPart() != null && part.getJobPart().isEnabled()) {
                    sum += part.getReferenceComputeTime();
                }
                out.add(part);
            }
        } else {
            // last thread - select everything
            out.addAll(inputFilterlist);
        }
        return out;
    }

    private static int sumReferenceComputeTime(List<FilterBase> inputFilterlist) {
        int sum = 0;
        for (FilterBase p : inputFilterlist) {
            // check if filter has to be done
            if (p.getJobPart() != null && p.getJobPart().isEnabled()) {
            } else {
                // disabled
                continue;
            }
            if (p.getJobPart() != null && p.getJobPart().isEnabled()) {
                sum += p.getReferenceComputeTime();
            }
        }
        return sum;
    }
}
