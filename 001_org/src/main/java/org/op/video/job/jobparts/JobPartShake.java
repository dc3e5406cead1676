/*
 * Configures video stabilisation for a job. Its three tunable properties feed FilterShake, which
 * this part supplies only for non-image inputs. A property change, an actual enable toggle or
 * reset drops the cached output size, so getAdjustedSize recomputes it from the filter's smallest
 * rectangle across cut sections. The smoothing radius in frames is the frame-count property times
 * the video frame rate. getTransList smooths the analysed per-frame transforms with that radius
 * and caches one result per radius. needsAnalysis reports true for a video until the job's
 * analysis data holds both the frame transform list and the frame number map.
 */
package org.op.video.job.jobparts;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.op.opencv.track.Trans2D;
import org.op.opencv.track.Trans2DListCalc;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyDouble;
import org.op.tools.properties.NpPropertyListener;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterShake;
import org.op.video.job.Job;
import org.op.video.tools.CommonVideoRes;
import org.opencv.core.Size;

public class JobPartShake extends JobPart {

    /**
     * Shared listener for all three properties. It clears the cached adjusted size before
     * notifying the job, so the next getAdjustedSize call reflects the new settings.
     */
    protected final NpPropertyListener jobChangeSizeCache =
            new NpPropertyListener() {

                @Override
                public void invoke(NpProperty p, Object v) {
                    adjustedSize = null;
                    getJob().changed(doUpdateJobThumbnail);
                }
            };

    private final NpPropertyBoolean adaptiveCrop =
            new NpPropertyBoolean(jobChangeSizeCache, true);

    private final NpPropertyDouble sensitivity =
            new NpPropertyDouble(jobChangeSizeCache,
                    0.30000001192092896);

    private final NpPropertyDouble smoothNrFrames =
            new NpPropertyDouble(jobChangeSizeCache,
                    0.938);

    /**
     * Smoothed transform lists keyed by smoothing radius. A changed radius gets its own entry, and
     * earlier entries stay in the map.
     */
    private HashMap<Integer, List<Trans2D>> transListCache =
            new HashMap<Integer, List<Trans2D>>();

    /**
     * Cached crop size; null marks it stale, and getAdjustedSize recomputes it on the next call.
     */
    Size adjustedSize = null;

    public static final int DEFAULT_SMOOTH_RADIUS = 50;

    public JobPartShake(Job job, boolean doUpdateJobThumbnail) {
        super(job, doUpdateJobThumbnail);
    }

    public Size getAdjustedSize() {
        if (adjustedSize == null) {
            // A throwaway non-preview filter is wired to the job and this part only to measure the
            // smallest rectangle shared by the cut sections.
            FilterShake f = new FilterShake(false, JobPartShake.this);
            f.setJob(job);
            f.setJobPart(JobPartShake.this);
            Rectangle r;
            r = f.getSmallestRectInCutsections();
            adjustedSize = new Size(r.width, r.height);
        }
        return adjustedSize;
    }

    @Override
    public List<FilterBase> getFilters(boolean preview, Size size) {
        List<FilterBase> filters = new ArrayList<>();
        if (!job.getInputFile().isImage())
            filters.add(new FilterShake(preview, this));

        return filters;
    }

    public Size getRecommendedSize() {
        try {
            Size size = getAdjustedSize();

            // Example: original 1920x1080 and adjusted width 1700; if the closest common width is
            // 1280, the result is 1280 by 1280/(1920/1080) = 720, keeping the original aspect
            // rather than the cropped one. An adjusted width larger than the original, or any
            // exception, falls back to the original size.
            if (size.width <= job.getOriginalSize().width) {
                int closestW =
                        CommonVideoRes.getClosestCommonWidth((int) size.width);
                double aspect =
                        (job.getOriginalSize().width / job.getOriginalSize().height);
                Size s = new Size(closestW, closestW / aspect);
                return s;
            } else {
                return job.getOriginalSize();
            }
        } catch (Exception e) {
            return job.getOriginalSize();
        }
    }

    public double getSensitivity() { return sensitivity.get(); }

    /**
     * The radius is the property times the frame rate, truncated: 0.938 at 30 fps gives 28 frames.
     * If the video info cannot be read, the fixed 50 is used.
     */
    public int getShakeSmoothRadius() {
        try {
            return (int) (smoothNrFrames.get()
                    * job.getVideoInfo().getVideo().getFrameRate());
        } catch (Exception e) { return DEFAULT_SMOOTH_RADIUS; }
    }

    public double getSmoothNrFrames() { return smoothNrFrames.get(); }

    /**
     * Returns null when no frame transform list has been analysed yet. Nothing is cached in that
     * case, so a later call tries again.
     */
    public List<Trans2D> getTransList() {
        Integer d = getShakeSmoothRadius();
        if (transListCache.get(d) == null) {
            List<Trans2D> fl = job.getAnalysisData().getFrameTransList();
            if (fl != null) {
                Trans2DListCalc t = new Trans2DListCalc();
                List<Trans2D> l;
                l = t.getSmoothFrameTrans(fl, getShakeSmoothRadius());
                transListCache.put(d, l);
            }
        }
        return transListCache.get(d);
    }

    public int getZoomSmoothRadius() {
        // Twice the shake radius, e.g. 56 frames when the shake radius is 28.
        return getShakeSmoothRadius() * 2;
    }

    public boolean isAdaptiveCrop() {
        return adaptiveCrop.get();
    }

    @Override
    public boolean isAvailable() {
        if (!isImageJob())
            return true;
        else return false;
    }

    @Override
    public boolean needsAnalysis() {
        if (!job.getInputFile().isImage()) {
            if (job.getAnalysisData().getFrameTransList() == null
                    || job.getAnalysisData().getFrameNumberMap() == null)
                return true;
        }
        return false;
    }

    @Override
    public void reset() {
        setEnabled(false);
        adjustedSize = null;
        setAdaptiveCrop(true);

        setSmoothNrFrames(0.938);
        setSensitivity(0.30000001192092896);
    }


    public void setAdaptiveCrop(boolean adaptiveCrop) {
        this.adaptiveCrop.set(adaptiveCrop);
    }

    @Override
    public void setEnabled(boolean value) {
        // The cached size is cleared only on an actual state change, so repeated calls with the
        // same value keep it.
        if (value != isEnabled())
            adjustedSize = null;

        super.setEnabled(value);
    }

    public void setSensitivity(double sensitivity) {
        this.sensitivity.set(sensitivity);
    }

    public void setSmoothNrFrames(double nrFrames) {
        this.smoothNrFrames.set(nrFrames);
    }

}
