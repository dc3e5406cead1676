/*
 * Holds the sharpening strength for a job and always contributes exactly one FilterSharpen, for
 * preview and final output alike; the filter is handed this part to read its settings.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.properties.NpPropertyDouble;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterSharpen;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class JobPartSharpen extends JobPart {

    private final NpPropertyDouble strength =
            new NpPropertyDouble(jobChange, 1.75);

    public JobPartSharpen(Job job, boolean doUpdateJobThumbnail) {
        super(job, doUpdateJobThumbnail);
    }

    @Override
    public List<FilterBase> getFilters(boolean preview, Size size) {
        List<FilterBase> filters = new ArrayList<>();

        filters.add(new FilterSharpen(this));
        return filters;
    }

    public double getStrength() { return strength.get(); }

    @Override
    public boolean isAvailable() { return true; }

    @Override
    public boolean needsAnalysis() { return false; }

    @Override
    public void reset() {
        setEnabled(false);
        // Disables the part first, then puts the strength back to the same 1.75 the field starts
        // with.
        setStrength(1.75);
    }

    public void setStrength(double d) { strength.set(d); }

}
