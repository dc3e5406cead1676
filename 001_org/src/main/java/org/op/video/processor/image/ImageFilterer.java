/*
 * Runs a fixed, ordered list of filters over one image, records the time of each filter that
 * reports a timing key, and then always runs a watermark filter last.
 */
package org.op.video.processor.image;

import java.util.List;

import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterWatermarkBetaDemo;
import org.op.video.processor.Image2Process;

public class ImageFilterer {

    private List<FilterBase> filters;
    /**
     * Built with a null argument and applied after every filter in the list, on each image.
     */
    private FilterWatermarkBetaDemo watermarkFilter = new FilterWatermarkBetaDemo(null);

    public ImageFilterer(List<FilterBase> filters) {
        this.filters = filters;
    }

    public void filter(Image2Process i2p) {
        // Filters run in list order on the same Image2Process, so each one sees the previous
        // filter's result.
        for (FilterBase filter : filters) {
            long threadCalculationTime = System.currentTimeMillis();
            filter.process(i2p);
            // advanced debugging/profiling information
            if (filter.getComputingTimeProcess().length() > 0) {
                long calcCompleteTime = System.currentTimeMillis() - threadCalculationTime;
                i2p.setComputingTime(filter.getComputingTimeProcess(), calcCompleteTime);
            }
        }
        // if needed, add watermark to video
        watermarkFilter.process(i2p);
    }

}
