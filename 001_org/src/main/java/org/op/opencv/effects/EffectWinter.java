/*
 * Supplies OpenCV's winter color map id and hands the source and that map to ib.screen at
 * intensity 0.75 with no mask.
 */
package org.op.opencv.effects;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class EffectWinter extends EffectOpenCvColorMap {
    @Override
    protected void apply(final Mat src, final Mat colorMap) {
        ib.screen(src, null, colorMap, 0.75f, null);
    }

    @Override
    protected int getColorMap() {
        return Imgproc.COLORMAP_WINTER;
    }
}
