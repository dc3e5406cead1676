/*
 * Holds denoising settings: a strength, a multi-frame flag and a device name. getFilters always
 * yields one single-frame noise filter built on this part. The device name starts as "cpu", and
 * reset and the device setters keep it there, which also decides what isMultiFrames reports.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.misc.StringTools;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyDouble;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterNoiseSingleFrame;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class JobPartNoise extends JobPart
{
    /**
     * A plain field, not a property, so it changes only through setDenoiseDevice, which notifies
     * the job itself.
     */
    private String denoiseDevice = null;
    private final NpPropertyDouble strength = new NpPropertyDouble(jobChange, 3.d);
    private final NpPropertyBoolean multiFrames = new NpPropertyBoolean(jobChange, false);

    public JobPartNoise(Job job, boolean readOnly)
    {
        super(job, readOnly);

        this.denoiseDevice = "cpu";
    }

    public String getDenoiseDevice()
    {
        return denoiseDevice;
    }

    @Override
    public List<FilterBase> getFilters(boolean isRightSideOfCompare, Size originalSize)
    {
        List<FilterBase> filters = new ArrayList<>();
        filters.add(new FilterNoiseSingleFrame(this));
        return filters;
    }

    public double getStrength()
    {
        return strength.get();
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    public boolean isMultiFrames()
    {
        // The flag alone is not enough: the device must also differ from "cpu". With the device at
        // "cpu", as the constructor and reset leave it, this returns false whatever the flag
        // holds.
        return multiFrames.get() && !denoiseDevice.equals("cpu");
    }

    @Override
    public boolean needsAnalysis()
    {
        return false;
    }

    @Override
    public void reset()
    {
        // Strength 3 matches the initial value of the strength property.
        setStrength(3.d);
        setDenoiseDevice("cpu");
        setMultiFrames(false);
        setEnabled(false);
    }

    public void setDenoiseDevice(String newDevice)
    {
        // Always asks for a job refresh when the device actually changes.
        setDenoiseDevice(newDevice, true);
    }

    public void setDenoiseDevice(String newDevice, boolean refreshAfterChange)
    {
        // the device is always forced back to the CPU
        if (!StringTools.equalsStr(denoiseDevice, "cpu"))
        {
            denoiseDevice = "cpu";

            if (refreshAfterChange)
            {
                job.changed(doUpdateJobThumbnail);
            }
        }
    }

    public void setMultiFrames(boolean multiFrames)
    {
        this.multiFrames.set(multiFrames);
    }

    public void setStrength(double strength)
    {
        this.strength.set(strength);
    }

}
