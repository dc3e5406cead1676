/*
 * Holds a playback speed factor that defaults to 1.0 and contributes no frame filters. Other code
 * reads it through getSpeed or through the property object returned by speedProperty, and the part
 * is offered only for non-image jobs.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.properties.NpPropertyDouble;
import org.op.video.filter.FilterBase;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class JobPartSpeed extends JobPart {

    /**
     * Registered with the jobChangeNoTn listener, and the constructor always passes false for
     * thumbnail updates.
     */
    private final NpPropertyDouble speed = new NpPropertyDouble(jobChangeNoTn,
    1.0);

    public JobPartSpeed(Job job) { super(job, false); }

    @Override
    public List<FilterBase> getFilters(boolean preview, Size size) {
        List<FilterBase> filters = new ArrayList<>();
        return filters;
    }

    public double getSpeed() { return speed.get(); }

    @Override
    public boolean isAvailable() {
        if (!isImageJob())
            return true;
        else return false;
    }

    @Override
    public boolean needsAnalysis() { return false; }

    @Override
    public void reset() {
        setSpeed(1.0);
        setEnabled(false);
    }

    public void setSpeed(double value) { speed.set(value); }

    public NpPropertyDouble speedProperty() { return speed; }

}
