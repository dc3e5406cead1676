/*
 * Holds the tilt-shift settings (a center point, angle, strength, focus band size and a quality
 * flag) and contributes one FilterTiltShift that reads them back through the getters. Center
 * coordinates are clamped to 0..1 and the size to 0.01..0.99 as they are set, while angle and
 * strength are stored unchecked. Each property is registered with the jobChange listener.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.numbers.MathTools;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyDouble;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterTiltShift;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class JobPartTiltShift extends JobPart {

    public static final double DEFAULT_ALPHA = 90.0;
    public static final double DEFAULT_STRENGTH = 30.0;
    public static final double DEFAULT_SIZE = 0.33;
    /**
     * Bounds used by setSize; values outside them are clamped, so 1.5 becomes 0.99 and 0 becomes
     * 0.01.
     */
    public static final double MIN_SIZE = 0.01;
    public static final double MAX_SIZE = 0.99;

    /**
     * The center defaults to 0.5 on each axis, and setX and setY keep it within 0..1.
     */
    private final NpPropertyDouble centerX = new NpPropertyDouble(jobChange,
            0.5);
    private final NpPropertyDouble centerY = new NpPropertyDouble(jobChange,
            0.5);
    private final NpPropertyDouble alpha = new NpPropertyDouble(jobChange,
            DEFAULT_ALPHA);
    private final NpPropertyDouble strength = new NpPropertyDouble(jobChange,
            DEFAULT_STRENGTH);
    private final NpPropertyDouble size = new NpPropertyDouble(jobChange,
            DEFAULT_SIZE);
    private final NpPropertyBoolean hiQuality = new NpPropertyBoolean(jobChange,
            false);

    public JobPartTiltShift(Job job, boolean doUpdateJobThumbnail) {
        super(job, doUpdateJobThumbnail);
    }

    public double getAlpha() { return alpha.get(); }

    @Override
    public List<FilterBase> getFilters(boolean preview, Size size) {
        List<FilterBase> filters = new ArrayList<>();
        filters.add(new FilterTiltShift(this));
        return filters;
    }

    public double getSize() { return size.get(); }

    public double getStrength() { return strength.get(); }

    public double getX() { return centerX.get(); }

    public double getY() { return centerY.get(); }

    @Override
    public boolean isAvailable() { return true; }

    public boolean isHiQuality() { return hiQuality.get(); }

    public boolean isZoom() { return false; }

    @Override
    public boolean needsAnalysis() { return false; }

    @Override
    public void reset() {
        // Disables first, then restores every stored setting to its default. setX, setY and
        // setSize pass their defaults through the same clamps, which leave them unchanged.
        setEnabled(false);
        setX(0.5);
        setY(0.5);
        setAlpha(DEFAULT_ALPHA);
        setStrength(DEFAULT_STRENGTH);
        setHiQuality(false);
        setSize(DEFAULT_SIZE);
        setZoom(false);
    }

    public void setAlpha(double value) { alpha.set(value); }

    public void setHiQuality(boolean hiQuality) { this.hiQuality.set(hiQuality); }

    public void setSize(double size) {
        double newSize = MathTools.clamp(size, MIN_SIZE,
                MAX_SIZE);
        this.size.set(newSize);
    }

    public void setStrength(double strength) { this.strength.set(strength); }

    public void setX(double x) {
        x = MathTools.clamp(x, 0.0, 1.0);
        centerX.set(x);
    }

    public void setY(double y) {
        y = MathTools.clamp(y, 0.0, 1.0);
        centerY.set(y);
    }

    public void setZoom(boolean zoom) {}

}
