/*
 * Holds two integer settings for flicker handling, a window and a threshold, starting at the
 * public defaults. The part is offered only for jobs that are not image jobs. reset writes the
 * defaults straight into the properties instead of going through the setters.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.properties.NpPropertyInteger;
import org.op.video.filter.FilterBase;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class JobPartFlicker extends JobPart {

    /**
     * These public defaults are used both as the initial property values and by reset(), so both
     * paths agree (threshold 35, window 3).
     */
    public static final int DEFAULT_THRESH = 35;
    public static final int DEFAULT_WINDOW = 3;
    private final NpPropertyInteger window = new NpPropertyInteger(jobChange, DEFAULT_WINDOW);
    private final NpPropertyInteger threshold = new NpPropertyInteger(jobChange, DEFAULT_THRESH);

    public JobPartFlicker(Job job, boolean readOnly) {
        super(job, readOnly);
    }

    @Override
    public List<FilterBase> getFilters(boolean isRightSideOfCompare, Size originalSize) {
        List<FilterBase> filters = new ArrayList<>();

        return filters;
    }

    public int getThreshold() {
        return threshold.get();
    }

    public int getWindow() {
        return window.get();
    }

    @Override
    public boolean isAvailable() {
        // Image jobs have a single frame, so this part is hidden for them.
        return !isImageJob();
    }

    @Override
    public boolean needsAnalysis() {
        return false;
    }

    @Override
    public void reset() {
        setEnabled(false);

        // set default values:
        window.set(DEFAULT_WINDOW);
        threshold.set(DEFAULT_THRESH);
    }

    public void setThreshold(int threshold) {
        this.threshold.set(threshold);
    }

    public void setWindow(int window) {
        this.window.set(window);
    }
}
