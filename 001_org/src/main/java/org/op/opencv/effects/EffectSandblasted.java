/*
 * Gives an image a sandy cast in place: it boosts brightness and contrast, remaps levels,
 * multiplies a pale sand color in at half strength with no mask, remaps levels again, then adds a
 * vignette and lowers saturation.
 */
package org.op.opencv.effects;

import java.awt.Color;

import org.opencv.core.Mat;

public class EffectSandblasted extends Effect {
    private static final Color sandColor = Color.decode("#eddd9e");

    @Override
    public void applyFilter(final Mat src) {
        cvImgAdj.brightnessContrast(src, 5, 1.25);
        cvImgAdj.levels(src, 7.0f, 110.0f, 250.0f);
        imgBlend.multiply( src, sandColor, null, 0.5F, null );
        cvImgAdj.levels(src,10.0f, 150.0f, 255.0f);
        cvImgAdj.vignette(src, 0.5);
        cvImgAdj.saturation(src, -8);
    }

}
