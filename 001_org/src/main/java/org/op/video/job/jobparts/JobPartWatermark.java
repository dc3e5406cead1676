/*
 * Holds the user watermark settings (opacity, relative size, horizontal and vertical alignment
 * codes and the chosen watermark id) and contributes one FilterWatermarkUser that reads them
 * through this part. Each property is registered with the jobChange listener, and the setters
 * store values without range checks.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.properties.NpPropertyDouble;
import org.op.tools.properties.NpPropertyInteger;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterWatermarkUser;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class JobPartWatermark extends JobPart {

    public static final double DEFAULT_ALPHA = 1.0;
    public static final double DEFAULT_SIZE = 0.1;
    public static final int DEFAULT_HALIGN = 2;
    public static final int DEFAULT_VALIGN = 4;

    private final NpPropertyDouble alpha = new NpPropertyDouble(jobChange,
            DEFAULT_ALPHA);
    private final NpPropertyDouble size = new NpPropertyDouble(jobChange,
            DEFAULT_SIZE);
    private final NpPropertyInteger hAlign = new NpPropertyInteger(jobChange,
            DEFAULT_HALIGN);
    private final NpPropertyInteger vAlign = new NpPropertyInteger(jobChange,
            DEFAULT_VALIGN);

    /**
     * Defaults to -1, the same value reset restores.
     */
    private final NpPropertyInteger watermarkId = new NpPropertyInteger(
            jobChange,
            -1);

    public JobPartWatermark(Job job, boolean doUpdateJobThumbnail) {
        super(job, doUpdateJobThumbnail);
    }

    public double getAlpha() { return alpha.get(); }

    @Override
    public List<FilterBase> getFilters(boolean preview, Size size) {
        List<FilterBase> filters = new ArrayList<>();
        filters.add(new FilterWatermarkUser(this));

        return filters;
    }

    public int gethAlign() { return hAlign.get(); }

    public double getSize() { return size.get(); }

    public int getvAlign() { return vAlign.get(); }

    public int getWatermarkId() { return watermarkId.get(); }

    @Override
    public boolean isAvailable() { return true; }

    @Override
    public boolean needsAnalysis() { return false; }

    @Override
    public void reset() {
        // Only the five settings are restored. reset does not call setEnabled(false) here, so the
        // enabled state is kept.
        setSize(DEFAULT_SIZE);
        setAlpha(DEFAULT_ALPHA);
        sethAlign(DEFAULT_HALIGN);
        setvAlign(DEFAULT_VALIGN);
        setWatermarkId(-1);
    }

    public void setAlpha(double d) { alpha.set(d); }

    public void sethAlign(int i) { hAlign.set(i); }

    public void setSize(double d) { size.set(d); }

    public void setvAlign(int i) { vAlign.set(i); }

    public void setWatermarkId(int i) { watermarkId.set(i); }

}
