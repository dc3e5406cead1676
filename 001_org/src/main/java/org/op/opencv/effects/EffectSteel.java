/*
 * Mixes the image to black and white with channel weights 0.8, 0.8 and -0.6. It builds two
 * per-pixel masks with thresholds 120 and 180, overlays a blue and a yellow tone each through one
 * mask, and finishes with a light vignette.
 */
package org.op.opencv.effects;

import java.awt.Color;

import org.opencv.core.Mat;

public class EffectSteel extends Effect {
    private static final Color highlightColor = Color.decode("#ffdb6e");
    private static final Color shadowColor = Color.decode("#1d36d0");

    @Override
    public void applyFilter(final Mat src) {
        cvImgAdj.channelMixBw( src, 0.8, 0.8, -0.6 );

        // One float per pixel; getHighlightsShadowsMask4Coloring fills both arrays in place, so
        // their length must equal src's pixel count.
        final float[] highlightMask = new float[(int) src.total()];
        final float[] shadowMask = new float[(int) src.total()];
        imgSeg.getHighlightsShadowsMask4Coloring(src,120, highlightMask, 180, shadowMask);
        imgBlend.overlay(src, shadowColor, null, 0.8f, highlightMask);
        imgBlend.overlay(src, highlightColor, null, 0.7f, shadowMask);

        cvImgAdj.vignette(src, 0.2);
    }
}
