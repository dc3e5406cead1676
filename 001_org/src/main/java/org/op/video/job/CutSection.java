/*
 * Represents one frame range of a job that can be switched on or off and can carry its own set of
 * job parts. Changes to the start, end and enabled properties go through one shared listener that
 * marks the owning job as changed. Millisecond positions come from
 * QpVideoFramesReaderBase.getMsTimeStamp for the current job, and durations divide that span by
 * whichever speed applies. getMergedJobParts builds a combination part by part, taking the
 * section's own part when merging is on and that part is enabled, and the job's part otherwise.
 */
package org.op.video.job;

import org.op.tools.app.JavaApplication;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyInteger;
import org.op.tools.properties.NpPropertyListener;
import org.op.video.job.jobparts.JobPartColor;
import org.op.video.job.jobparts.JobPartColorMap;
import org.op.video.job.jobparts.JobPartEffect;
import org.op.video.job.jobparts.JobPartFisheye;
import org.op.video.job.jobparts.JobPartFlicker;
import org.op.video.job.jobparts.JobPartMaskedOverlay;
import org.op.video.job.jobparts.JobPartNoise;
import org.op.video.job.jobparts.JobPartRotate;
import org.op.video.job.jobparts.JobPartRoundedCorners;
import org.op.video.job.jobparts.JobPartShake;
import org.op.video.job.jobparts.JobPartSharpen;
import org.op.video.job.jobparts.JobPartSpeed;
import org.op.video.job.jobparts.JobPartText;
import org.op.video.job.jobparts.JobPartTiltShift;
import org.op.video.job.jobparts.JobParts;
import org.op.video.processor.ffmpeg.QpVideoFramesReaderBase;

public class CutSection {

    /**
     * Shared by all three properties; it looks the job up through getJob() at call time, so after
     * setJob the notification goes to the new job.
     */
    protected final NpPropertyListener jobChange = new NpPropertyListener() {
        @Override
        public final void invoke(NpProperty observable, Object oldValue) {
            getJob().changed(false);
        }
    };
    private final NpPropertyInteger startFrame = new NpPropertyInteger(jobChange, 0);
    private final NpPropertyInteger endFrame = new NpPropertyInteger(jobChange, 0);
    private final NpPropertyBoolean enabled = new NpPropertyBoolean(jobChange, true);
    private Job job;
    private Job mergerJob = null;
    private final JobParts ownJobParts;
    private boolean mergeOwnJobParts = false; //If true, merges the section's own job parts with the job's parts for this section only.

    /**
     * The job is assigned before the properties are set because the listener reads getJob(); the
     * section starts out spanning frame 0 to the job's frame count.
     */
    public CutSection(Job job) {
        this.job = job;
        ownJobParts = new JobParts(this.job, false, this);
        startFrame.set(0);
        endFrame.set(job.getFramesCount());
    }

    public NpPropertyBoolean enabledProperty() {
        return enabled;
    }

    public NpPropertyInteger endFrameProperty() {
        return endFrame;
    }

    /**
     * Plain difference of the two frame numbers, e.g. start 100 and end 400 give 300.
     */
    public int getDurationFrames() {
        return getEndFrame() - getStartFrame();
    }

    /**
     * Images ignore the frame range and use the configured image output duration, e.g. 2.5 s gives
     * 2500 ms. For video the span getEndMs minus getStartMs is divided by a speed only when
     * wantOutputDuration is true: the section's own speed if merging is on and that part is
     * enabled, else the job's speed if enabled, else 1. Example: 1000 to 5000 ms at speed 2.0
     * gives 2000 ms. The section's enabled flag is not checked here.
     */
    public long getDurationMs(boolean wantOutputDuration) {
        if (job.getInputFile().isImage()) {
            // Calculate using image output duration, not section framestamps.
            return (long)(job.getOutputSettings().getImageOutputAsVideoDurationS() * 1000.0D);
        } else {
            double speed = 1.0;
            if (wantOutputDuration) {
                if (this.isMergeOwnJobPartsWithJob() && this.ownJobParts.getSpeed().isEnabled()) {
                    speed = this.ownJobParts.getSpeed().getSpeed();
                } else {
                    speed = job.getJobParts().getSpeed().isEnabled() ? job.getJobParts().getSpeed().getSpeed() : 1.0D;
                }
            }
            // The cast truncates toward zero, e.g. 3333.7 ms becomes 3333.
            return (long)(((double)getEndMs() - (double)getStartMs()) / speed);
        }
    }

    public int getEndFrame() {
        return endFrame.get();
    }

    /**
     * Looks up the timestamp of the frame after endFrame, while getStartMs looks up startFrame
     * itself.
     */
    public long getEndMs() {
        return QpVideoFramesReaderBase.getMsTimeStamp(endFrame.get() + 1, job);
    }

    public Job getJob() {
        return job;
    }

    /**
     * Before returning the section's own parts, copies the fisheye camera and the noise and
     * flicker settings from the job's parts into them, so those values match the job's as of this
     * call. Each copy sits in its own try block: a failure is logged, the remaining copies still
     * run, and the own parts are returned regardless.
     */
    public JobParts getJobParts() {
        try {
            ownJobParts.getFisheye().setCamera(job.getJobParts().getFisheye().getCamera());
        } catch (Exception e) {
            JavaApplication.log(e);
        }
        try {
            JobPartNoise noise = ownJobParts.getNoise();
            JobPartNoise jobNoise = job.getJobParts().getNoise();
            noise.setDenoiseDevice(jobNoise.getDenoiseDevice(), false);
            noise.setEnabled(jobNoise.isEnabled());
            noise.setStrength(jobNoise.getStrength());
        } catch (Exception e) {
            JavaApplication.log(e);
        }
        try {
            JobPartFlicker flicker = ownJobParts.getFlicker();
            JobPartFlicker jobFlicker = job.getJobParts().getFlicker();
            flicker.setEnabled(jobFlicker.isEnabled());
            flicker.setWindow(jobFlicker.getWindow());
            flicker.setThreshold(jobFlicker.getThreshold());
        } catch (Exception e) {
            JavaApplication.log(e);
        }
        return ownJobParts;
    }

    /**
     * When the section is enabled and merging is on, each part slot takes the section's own part
     * if that part is enabled and the job's part otherwise; e.g. an enabled own speed with a
     * disabled own colour yields the section's speed and the job's colour. The animate part always
     * comes from the job. In every other case the job's parts are returned as they are.
     */
    public JobParts getMergedJobParts() {
        JobParts jobParts;
        if (this.isEnabled() && this.isMergeOwnJobPartsWithJob()) {
            Job job = this.getJob();
            CutSection section = this;
            Job inm = section.getJob();
            // Each slot restarts from the job's parts before its check, so one slot's choice never
            // carries into the next.
            jobParts = inm.getJobParts();
            if (section.isMergeOwnJobPartsWithJob() && section.ownJobParts.getColorMap().isEnabled()) {
                jobParts = section.ownJobParts;
            }
            JobPartColorMap colorMap = jobParts.getColorMap();
            CutSection section1 = this;
            Job inm1 = section1.getJob();
            jobParts = inm1.getJobParts();
            if (section1.isMergeOwnJobPartsWithJob() && section1.ownJobParts.getColor().isEnabled()) {
                jobParts = section1.ownJobParts;
            }
            JobPartColor color = jobParts.getColor();
            CutSection section2 = this;
            Job inm2 = section2.getJob();
            jobParts = inm2.getJobParts();
            if (section2.isMergeOwnJobPartsWithJob() && section2.ownJobParts.getEffect().isEnabled()) {
                jobParts = section2.ownJobParts;
            }
            JobPartEffect effect = jobParts.getEffect();
            CutSection section3 = this;
            Job inm3 = section3.getJob();
            jobParts = inm3.getJobParts();
            if (section3.isMergeOwnJobPartsWithJob() && section3.ownJobParts.getFisheye().isEnabled()) {
                jobParts = section3.ownJobParts;
            }
            JobPartFisheye fisheye = jobParts.getFisheye();
            CutSection section4 = this;
            Job inm4 = section4.getJob();
            jobParts = inm4.getJobParts();
            if (section4.isMergeOwnJobPartsWithJob() && section4.ownJobParts.getFlicker().isEnabled()) {
                jobParts = section4.ownJobParts;
            }
            JobPartFlicker flicker = jobParts.getFlicker();
            CutSection section5 = this;
            Job inm5 = section5.getJob();
            jobParts = inm5.getJobParts();
            if (section5.isMergeOwnJobPartsWithJob() && section5.ownJobParts.getNoise().isEnabled()) {
                jobParts = section5.ownJobParts;
            }
            JobPartNoise noise = jobParts.getNoise();
            CutSection section6 = this;
            Job inm6 = section6.getJob();
            jobParts = inm6.getJobParts();
            if (section6.isMergeOwnJobPartsWithJob() && section6.ownJobParts.getRotateCrop().isEnabled()) {
                jobParts = section6.ownJobParts;
            }
            JobPartRotate rotateCrop = jobParts.getRotateCrop();
            CutSection section7 = this;
            Job inm7 = section7.getJob();
            jobParts = inm7.getJobParts();
            if (section7.isMergeOwnJobPartsWithJob() && section7.ownJobParts.getShake().isEnabled()) {
                jobParts = section7.ownJobParts;
            }
            JobPartShake shake = jobParts.getShake();
            CutSection section8 = this;
            Job inm8 = section8.getJob();
            jobParts = inm8.getJobParts();
            if (section8.isMergeOwnJobPartsWithJob() && section8.ownJobParts.getSharpen().isEnabled()) {
                jobParts = section8.ownJobParts;
            }
            JobPartSharpen sharpen = jobParts.getSharpen();
            CutSection section9 = this;
            Job inm9 = section9.getJob();
            jobParts = inm9.getJobParts();
            if (section9.isMergeOwnJobPartsWithJob() && section9.ownJobParts.getSpeed().isEnabled()) {
                jobParts = section9.ownJobParts;
            }
            JobPartSpeed speed = jobParts.getSpeed();
            CutSection section10 = this;
            Job inm10 = section10.getJob();
            jobParts = inm10.getJobParts();
            if (section10.isMergeOwnJobPartsWithJob() && section10.ownJobParts.getText().isEnabled()) {
                jobParts = section10.ownJobParts;
            }
            JobPartText text = jobParts.getText();
            CutSection section11 = this;
            Job inm11 = section11.getJob();
            jobParts = inm11.getJobParts();
            if (section11.isMergeOwnJobPartsWithJob() && section11.ownJobParts.getMaskedOverlay().isEnabled()) {
                jobParts = section11.ownJobParts;
            }
            JobPartMaskedOverlay masked = jobParts.getMaskedOverlay();
            CutSection section12 = this;
            Job inm12 = section12.getJob();
            jobParts = inm12.getJobParts();
            if (section12.isMergeOwnJobPartsWithJob() && section12.ownJobParts.getRoundedCorners().isEnabled()) {
                jobParts = section12.ownJobParts;
            }
            JobPartRoundedCorners roundedCorners = jobParts.getRoundedCorners();
            CutSection section13 = this;
            Job inm13 = section13.getJob();
            jobParts = inm13.getJobParts();
            if (section13.isMergeOwnJobPartsWithJob() && section13.ownJobParts.getTiltShift().isEnabled()) {
                jobParts = section13.ownJobParts;
            }
            JobPartTiltShift tiltShift = jobParts.getTiltShift();
            CutSection section14 = this;
            Job inm14 = section14.getJob();
            jobParts = inm14.getJobParts();
            if (section14.isMergeOwnJobPartsWithJob() && section14.ownJobParts.getWatermark().isEnabled()) {
                jobParts = section14.ownJobParts;
            }
            // jobParts here holds the watermark choice made just above, so getWatermark follows
            // the same rule as the other slots.
            JobParts sectionParts = new JobParts(job, colorMap, color, effect, fisheye, flicker, noise, rotateCrop, shake, sharpen, speed, text, masked, roundedCorners, tiltShift, jobParts.getWatermark(), this.getJob().getJobParts().getAnimate(), this);
            return sectionParts;
        }
        jobParts = this.getJob().getJobParts();
        return jobParts;
    }

    public Job getMergerJob() {
        return mergerJob;
    }

    /**
     * Only the section's own speed counts, and only when merging is on and that part is enabled;
     * the job-wide speed is not consulted, so a job at speed 2.0 with no section speed still
     * returns 1.
     */
    public double getOutSpeed() {
        if (mergeOwnJobParts && ownJobParts.getSpeed().isEnabled()) {
            return ownJobParts.getSpeed().getSpeed();
        } else {
            return 1D;
        }
    }

    public int getStartFrame() {
        return startFrame.get();
    }

    public long getStartMs() {
        return QpVideoFramesReaderBase.getMsTimeStamp(startFrame.get(), job);
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public boolean isMergeOwnJobPartsWithJob() {
        return mergeOwnJobParts;
    }

    /**
     * Besides the listener attached to the property, notifies the job directly.
     */
    public void setEnabled(boolean value) {
        enabled.set(value);
        job.changed(false);
    }

    /**
     * Clamps only upward: 500 on a 300-frame job stores 300; values below the start frame are
     * stored as given.
     */
    public void setEndFrame(int frameNr) {
        int endFrameInt = Math.min(frameNr, job.getFramesCount());
        endFrame.set(endFrameInt);
    }

    /**
     * Replaces only the reference used by the listener, durations and timestamps; ownJobParts is
     * not rebuilt.
     */
    public void setJob(Job job) {
        this.job = job;
    }

    /**
     * Merging is a plain field rather than a property, so the job is notified here explicitly.
     */
    public void setMergeOwnJobPartsWithJob(boolean mergeOwnJobParts) {
        this.mergeOwnJobParts = mergeOwnJobParts;
        this.job.changed(false);
    }

    public void setMergerJob(Job cutSectionMergerJob) {
        this.mergerJob = cutSectionMergerJob;
    }

    /**
     * Clamps only negatives, e.g. -5 stores 0; there is no upper bound against the end frame or
     * the frame count.
     */
    public void setStartFrame(int startFrame) {
        int startFrameInt = Math.max(startFrame, 0);
        this.startFrame.set(startFrameInt);
    }

    public NpPropertyInteger startFrameProperty() {
        return startFrame;
    }

}
