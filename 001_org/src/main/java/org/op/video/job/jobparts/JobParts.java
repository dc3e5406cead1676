/*
 * Bundles one instance of each job part for a job or a cut section and acts on them as a group:
 * building the per-frame filter list and the multi-frame queue filters, checking for analysis, and
 * resetting or disabling them. The array from buildParts fixes the iteration order, and with it
 * the order of filters in the returned list. Multi-frame noise reduction and flicker removal run
 * as queue processors instead of ordinary filters. getFilters and getQueueFilters must therefore
 * agree on when the noise part moves to the queue.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterFlickerMultiFramesAsync;
import org.op.video.filter.FilterNoiseMultiFrames;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class JobParts {

    private final JobPartColor color;
    private final JobPartEffect effect;
    private final JobPartFlicker flicker;
    private final JobPartFisheye fisheye;
    private final JobPartRotate rotateCrop;
    private final JobPartNoise noise;
    private final JobPartShake shake;
    private final JobPartSharpen sharpen;
    private final JobPartSpeed speed;
    private final JobPartText text;
    private final JobPartMaskedOverlay maskedOverlay;
    private final JobPartRoundedCorners roundedCorners;
    private final JobPartTiltShift tiltShift;
    private final JobPartWatermark watermark;
    private final JobPartColorMap colorMap;
    private final JobPartAnimate animate;
    /**
     * Fixed-order array of all sixteen parts. It is built from the fields, so buildParts must run
     * after every field is assigned.
     */
    private final JobPart[] parts;

    public Job job;
    private final CutSection cutSection;

    /**
     * Passed to job.changed by disableAll. Only the first constructor sets it; the other two leave
     * it false.
     */
    private boolean doUpdateJobThumbnail;

    public JobParts(Job job, boolean doUpdateUI, CutSection cutSection) {
        this.job = job;
        this.cutSection = cutSection;
        doUpdateJobThumbnail = doUpdateUI;
        colorMap = new JobPartColorMap(job);
        effect = new JobPartEffect(job, doUpdateUI);
        color = new JobPartColor(job, doUpdateUI);
        fisheye = new JobPartFisheye(job, doUpdateUI);
        // Rotate and masked overlay are told whether this set belongs to a cut section.
        rotateCrop = new JobPartRotate(job, doUpdateUI,
                (this.cutSection != null));
        noise = new JobPartNoise(job, doUpdateUI);
        shake = new JobPartShake(job, doUpdateUI);
        sharpen = new JobPartSharpen(job, doUpdateUI);
        flicker = new JobPartFlicker(job, doUpdateUI);
        watermark = new JobPartWatermark(job, doUpdateUI);
        speed = new JobPartSpeed(job);
        maskedOverlay = new JobPartMaskedOverlay(job,
                (this.cutSection != null));
        text = new JobPartText(job, doUpdateUI);
        roundedCorners = new JobPartRoundedCorners(job, doUpdateUI);
        tiltShift = new JobPartTiltShift(job, doUpdateUI);
        animate = new JobPartAnimate(job, doUpdateUI);

        parts = buildParts();
    }

    /**
     * Wraps parts built elsewhere without copying them.
     */
    public JobParts(Job job, JobPartColorMap jpcm, JobPartColor jpc,
            JobPartEffect jpe, JobPartFisheye jpf, JobPartFlicker jpfl,
            JobPartNoise jpn, JobPartRotate jprc, JobPartShake jps,
            JobPartSharpen jpsh, JobPartSpeed jpsp, JobPartText jpt,
            JobPartMaskedOverlay jpmo, JobPartRoundedCorners jprc2,
            JobPartTiltShift jpts, JobPartWatermark jpw, JobPartAnimate jpa,
            CutSection cutSection) {

        this.cutSection = cutSection;
        this.job = job;
        colorMap = jpcm;
        color = jpc;
        flicker = jpfl;
        fisheye = jpf;
        rotateCrop = jprc;
        noise = jpn;
        shake = jps;
        sharpen = jpsh;
        effect = jpe;
        speed = jpsp;
        text = jpt;
        maskedOverlay = jpmo;
        roundedCorners = jprc2;
        tiltShift = jpts;
        watermark = jpw;
        animate = jpa;

        parts = buildParts();
    }

    /**
     * Shares the same part instances as p, so a change made through either set shows in both;
     * doUpdateJobThumbnail is not carried over.
     */
    public JobParts(JobParts p) {
        this.cutSection = p.cutSection;
        job = p.job;
        colorMap = p.getColorMap();
        color = p.getColor();
        flicker = p.getFlicker();
        fisheye = p.getFisheye();
        rotateCrop = p.getRotateCrop();
        noise = p.getNoise();
        shake = p.getShake();
        sharpen = p.getSharpen();
        effect = p.getEffect();
        speed = p.getSpeed();
        text = p.getText();
        tiltShift = p.getTiltShift();
        maskedOverlay = p.getMaskedOverlay();
        roundedCorners = p.getRoundedCorners();
        watermark = p.getWatermark();
        animate = p.getAnimate();
        parts = buildParts();
    }

    public void disableAll() {
        for (JobPart p : parts)
            p.setEnabled(false);
        job.changed(doUpdateJobThumbnail);
    }

    public JobPartAnimate getAnimate() { return animate; }

    public JobPartColor getColor() { return color; }

    public JobPartColorMap getColorMap() { return colorMap; }

    public JobPartEffect getEffect() { return effect; }

    public List<FilterBase> getFilters(boolean preview, Size size) {
        List<FilterBase> filters = new ArrayList<>();
        // For a non-image, non-preview render with multi-frame noise, the noise part's filters are
        // skipped; getQueueFilters supplies FilterNoiseMultiFrames in that case when noise is
        // enabled. Previews and images keep the per-frame noise filters.
        for (JobPart p : parts)
            if (p instanceof JobPartNoise && !job.getInputFile().isImage()
                    && !preview
                    && ((JobPartNoise) p).isMultiFrames())
                continue;
            else
                filters.addAll(p.getFilters(preview, size));
        return filters;
    }

    public JobPartFisheye getFisheye() { return fisheye; }

    public JobPartFlicker getFlicker() { return flicker; }

    public Job getJob() { return job; }

    /**
     * The array order is the filter order in getFilters and the order used by reset and
     * disableAll.
     */
    private JobPart[] buildParts() {
        return new JobPart[] { colorMap, flicker, maskedOverlay, noise, sharpen,
                shake,
                fisheye, tiltShift, rotateCrop, color, effect, speed, watermark,
                text, roundedCorners, animate };
    }

    public JobPartMaskedOverlay getMaskedOverlay() { return maskedOverlay; }

    public JobPartNoise getNoise() { return noise; }

    public double getOptimumInputWidth() {
        double originalWidth = job.getOriginalSize().width;
        double returnsize = originalWidth;
        try {
            // Starts from the requested output width and scales it up for parts that crop.
            // Example: output 1280, original 1920 and shake adjusted width 1600 give
            // 1280*(1920/1600)*2 = 3072; a rotate adjusted width of 1800 then gives 3072*1920/1800
            // = 3276.8. Any exception returns the original width.
            returnsize = job.getOutputSettings().getOutWidth();

            if (shake.isEnabled())
                returnsize *= (originalWidth
                        / shake.getAdjustedSize().width) * 2;
            if (rotateCrop.isEnabled())
                returnsize *= (originalWidth
                        / rotateCrop.getAdjustedSize().width);

        } catch (Exception e) {
            return originalWidth;
        }
        return returnsize;
    }

    public List<QueueProcessor> getQueueFilters() {
        List<QueueProcessor> filters = new ArrayList<>();
        // Images have no frame sequence, so they get no queue filters.
        if (!job.getInputFile().isImage()) {
            if (noise.isEnabled() && noise.isMultiFrames()) {
                double s = noise.getStrength();
                // The filter is built with null as its first argument, plus the part's strength
                // and denoise device.
                filters.add(new FilterNoiseMultiFrames(null, s,
                        noise.getDenoiseDevice()));
            }
            if (flicker.isEnabled()) {
                filters.add(new FilterFlickerMultiFramesAsync(null));
            }
        }
        return filters;
    }

    public JobPartRotate getRotateCrop() { return rotateCrop; }

    public JobPartRoundedCorners getRoundedCorners() {
        return roundedCorners;
    }

    public JobPartShake getShake() { return shake; }

    public JobPartSharpen getSharpen() { return sharpen; }

    public JobPartSpeed getSpeed() { return speed; }

    public JobPartText getText() { return text; }

    public JobPartTiltShift getTiltShift() { return tiltShift; }

    public JobPartWatermark getWatermark() { return watermark; }

    public boolean hasQueueFilters() {
        if (!job.getInputFile().isImage()) {
            // && binds tighter than ||, so this means flicker enabled, or noise enabled and
            // multi-frame, which matches the conditions in getQueueFilters.
            if (flicker.isEnabled() || noise.isEnabled()
                    && noise.isMultiFrames())
                return true;
        }
        return false;

    }

    public boolean needsAnalysis() {
        // Only enabled parts are asked, so a disabled part that would need analysis does not
        // count.
        for (JobPart p : parts)
            if (p.isEnabled()) {
                if (p.needsAnalysis()) return true;
            }
        return false;
    }

    public void reset() {
        // Every part resets itself, then the job is notified once with true regardless of
        // doUpdateJobThumbnail.
        for (JobPart jp : parts)
            jp.reset();
        job.changed(true);
    }

    /**
     * Replaces only this reference; the parts are not updated by this call.
     */
    public void setJob(Job job) { this.job = job; }

}
