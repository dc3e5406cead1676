/*
 * Supplies OpenCV's rainbow color map id, passes the source and that map to ib.normal at intensity
 * 1.0 with no mask, then lowers exposure by -1.0.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class EffectRainbow extends EffectOpenCvColorMap {
    @Override
    protected void apply(final Mat src, final Mat colorMap) {
        ib.normal(src, null, colorMap, 1.0f, null);

        new CvImageAdjustments().exposure(src, -1.0);
    }

    @Override
    protected int getColorMap() {
        return Imgproc.COLORMAP_RAINBOW;
    }
}
