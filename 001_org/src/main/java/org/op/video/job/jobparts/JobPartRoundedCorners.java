/*
 * Holds the settings for rounded frame corners: a radius and a fill color, both properties bound
 * to jobChange. getFilters builds one FilterRoundedCorners on this part. reset disables the part
 * and restores the public defaults through the setters, so the radius clamp applies there too.
 */
package org.op.video.job.jobparts;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.op.tools.numbers.MathTools;
import org.op.tools.properties.NpPropertyColor;
import org.op.tools.properties.NpPropertyDouble;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterRoundedCorners;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class JobPartRoundedCorners extends JobPart
{
    /**
     * The default color is white, and the default radius of 0 gives no rounding.
     */
    public static final Color DEFAULT_COLOR = Color.decode("#ffffff");
    public static final double DEFAULT_RADIUS = 0d;
    private final NpPropertyDouble radius = new NpPropertyDouble(jobChange, DEFAULT_RADIUS);
    private final NpPropertyColor color = new NpPropertyColor(jobChange, DEFAULT_COLOR);

    public JobPartRoundedCorners(Job job, boolean readOnly)
    {
        super(job, readOnly);
    }

    public Color getColor()
    {
        return color.get();
    }

    @Override
    public List<FilterBase> getFilters(boolean isRightSideOfCompare, Size originalSize)
    {
        List<FilterBase> filters = new ArrayList<>();

        filters.add(new FilterRoundedCorners(this));
        return filters;
    }

    public double getRadius()
    {
        return radius.get();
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

    @Override
    public void reset()
    {
        setEnabled(false);

        // set default values
        setRadius(DEFAULT_RADIUS);
        setColor(DEFAULT_COLOR);
    }

    public void setColor(Color color)
    {
        this.color.set(color);
    }

    public void setRadius(double radius)
    {
        // The radius is kept within 0..1, so 1.5 is stored as 1 and -0.2 as 0.
        radius = MathTools.clamp(radius, 0d, 1d);
        this.radius.set(radius);
    }
}
