/*
 * Warms an image in place: it lifts brightness and contrast, multiplies in a pale cream color at
 * 0.7, raises the output black level to 70, shifts color balance and adds a vignette.
 */
package org.op.opencv.effects;

import java.awt.Color;

import org.opencv.core.Mat;

public class EffectSummer extends Effect {
    private static final Color summerColor = Color.decode( "#f4eabd" );

    @Override
    public void applyFilter(final Mat src) {
        cvImgAdj.brightnessContrast(src, 20, 1.1);
        imgBlend.multiply(src, summerColor, null, 0.7f, null);
        cvImgAdj.outLevels(src, 70, 255);
        cvImgAdj.colorBalance(src, 2, 3, -1);
        cvImgAdj.vignette(src, 0.5);
    }
}
