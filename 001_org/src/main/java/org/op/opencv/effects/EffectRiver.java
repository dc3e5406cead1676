/*
 * Tints an image in a fixed sequence of steps. Its channel planes are split out, and only the
 * first plane gets its output floor raised to 60 and its levels remapped. The planes are merged
 * into a new Mat, whose hue is shifted toward a dark blue at strength 0.1. Brightness/contrast,
 * color balance and a vignette are then applied before the result is copied over the source.
 */
package org.op.opencv.effects;

import java.awt.Color;
import java.util.List;

import org.op.opencv.CvTools;
import org.opencv.core.Core;
import org.opencv.core.Mat;

public class EffectRiver extends Effect {
    private static final Color tintColor = Color.decode("#0000BB" );

    @Override
    public void applyFilter(final Mat src) {
        final Mat dstrgb = CvTools.createMat(src.size(), src.type());
        List<Mat> rgbPlanes = CvTools.getChannels( src );
        cvImgAdj.outLevels(rgbPlanes.get(0), 60, 255);
        cvImgAdj.levels(rgbPlanes.get(0), 10.0f, 128.0f, 255.0f);
        Core.merge(rgbPlanes, dstrgb);
        CvTools.release( rgbPlanes );

        cvImgBlend.hue(dstrgb, tintColor, 0.1, null);

        cvImgAdj.brightnessContrast(dstrgb, 0, 1.1);
        cvImgAdj.colorBalance(dstrgb, 0, 5, 3);
        cvImgAdj.vignette(dstrgb, 0.4);
        // All work happened on dstrgb, so this copy is what changes the caller's Mat; the planes
        // and dstrgb are released once they are no longer read.
        dstrgb.copyTo( src );
        CvTools.release( dstrgb );
    }
}
