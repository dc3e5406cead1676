/*
 * Holds the settings for lens-distortion correction: a camera profile and a strength, both
 * properties bound to jobChange. getFilters builds a three-step chain around an undistort filter.
 * reset disables the part, clears the camera and sets the strength back to 1.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.List;

import org.op.opencv.profile.Camera;
import org.op.tools.properties.NpPropertyDouble;
import org.op.tools.properties.NpPropertyObject;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterBorderCrop;
import org.op.video.filter.FilterUndistort;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class JobPartFisheye extends JobPart {

    /**
     * The camera is stored as an untyped object property, and getCamera casts it back to Camera
     * when read.
     */
    private final NpPropertyObject camera = new NpPropertyObject(jobChange, null);
    private final NpPropertyDouble strength = new NpPropertyDouble(jobChange, 1.d);

    public JobPartFisheye(Job job, boolean readOnly) {
        super(job, readOnly);
    }

    public Camera getCamera() {
        return (Camera)camera.get();
    }

    @Override
    public List<FilterBase> getFilters(boolean isRightSideOfCompare, Size originalSize) {
        List<FilterBase> filters = new ArrayList<>();

        // The order is border crop, then undistort, then another border crop, and every filter is
        // built on this same part.
        filters.add(new FilterBorderCrop(this, true));
        filters.add(new FilterUndistort(this));
        filters.add(new FilterBorderCrop(this, true));
        return filters;
    }

    public double getStrength() {
        return strength.get();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean needsAnalysis() {
        return false;
    }

    @Override
    public void reset() {
        setEnabled(false);

        // set default values:
        setCamera(null);
        setStrength(1);
    }

    public void setCamera(Camera camera) {
        this.camera.set(camera);
    }

    public void setStrength(double strength) {
        this.strength.set(strength);
    }
}
