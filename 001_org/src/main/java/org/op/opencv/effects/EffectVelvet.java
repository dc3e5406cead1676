/*
 * Overlays a blue tone and an orange tone, each weighted per pixel by one of two masks built with
 * thresholds 90 and 100, then adjusts color temperature.
 */
package org.op.opencv.effects;

import java.awt.Color;

import org.opencv.core.Mat;

public class EffectVelvet extends Effect {
    private static final Color highlightColor = Color.decode("#ff8a00");
    private static final Color shadowColor = Color.decode("#1d36d0");

    @Override
    public void applyFilter(final Mat src) {
        // After segmentation each array holds one weight per pixel in 0..1, and the overlays scale
        // their 0.5 and 0.4 strengths by these weights.
        final float[] highlightMask = new float[(int) src.total()];
        final float[] shadowMask = new float[(int) src.total()];
        imgSeg.getHighlightsShadowsMask4Coloring(src,90, highlightMask, 100, shadowMask);
        imgBlend.overlay(src, shadowColor, null, 0.5f, highlightMask);
        imgBlend.overlay(src, highlightColor, null, 0.4f, shadowMask);

        cvImgAdj.colorTemp(src, 2, 1);
    }
}
