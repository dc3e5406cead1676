/*
 * Holds the settings for one visual-effect step: an effect name, an opacity and a blend mode. Each
 * setting is a property bound to the inherited jobChange. getFilters turns the part into a filter
 * list holding one FilterEffect built on this part. reset disables the part and writes the
 * starting values back through the setters.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.properties.NpPropertyDouble;
import org.op.tools.properties.NpPropertyInteger;
import org.op.tools.properties.NpPropertyString;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterEffect;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class JobPartEffect extends JobPart
{
    /**
     * The initial values match what reset() writes back, so a new part and a reset part hold the
     * same settings.
     */
    private final NpPropertyString effectName = new NpPropertyString(jobChange, null);
    private final NpPropertyDouble opacity = new NpPropertyDouble(jobChange, 1d);
    private final NpPropertyInteger blendMode = new NpPropertyInteger(jobChange, 0);

    public JobPartEffect(Job job, boolean readOnly)
    {
        super(job, readOnly);
    }

    public NpPropertyString effectNameProperty()
    {
        return effectName;
    }

    public int getBlendMode()
    {
        return blendMode.get();
    }

    public String getEffectName()
    {
        return effectName.get();
    }

    @Override
    public List<FilterBase> getFilters(boolean isRightSideOfCompare, Size originalSize)
    {
        List<FilterBase> filters = new ArrayList<>();

        // A new list and a new filter are built on every call, and the filter gets this part
        // itself rather than a snapshot of its values.
        filters.add(new FilterEffect(this));
        return filters;
    }

    public double getOpacity()
    {
        return opacity.get();
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public boolean needsAnalysis()
    {
        return false;
    }

    public NpPropertyDouble opacityProperty()
    {
        return opacity;
    }

    @Override
    public void reset()
    {
        setEnabled(false);

        // set default values:
        setEffectName(null);
        // Opacity 1 and blend mode 0 are the same values the fields are created with.
        setOpacity(1);
        setBlendMode(0);
    }

    public void setBlendMode(int blendMode)
    {
        this.blendMode.set(blendMode);
    }

    public void setEffectName(String effectName)
    {
        this.effectName.set(effectName);
    }

    public void setOpacity(double opacity)
    {
        this.opacity.set(opacity);
    }

}
