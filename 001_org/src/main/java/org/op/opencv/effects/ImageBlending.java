/*
 * Blends a fill color or a second image into an 8-bit, three-channel Mat in place. Every public
 * mode method passes its arguments to blendPixels along with a new classifier object, whose
 * blendPixel call provides that mode's per-pixel formula. The blend method picks the mode from an
 * integer index. blendPixels converts both inputs to 0..1 floats and asks the classifier for the
 * blended color. It mixes that color with the original by intensity times an optional per-pixel
 * mask before writing the bytes back.
 */
package org.op.opencv.effects;

import java.awt.Color;

import org.ColorBurnBlend;
import org.MultiplyBlend;
import org.NormalBlend;
import org.OverlayBlend;
import org.ScreenBlend;
import org.SoftLightBlend;
import org.opencv.core.Mat;

public class ImageBlending {
    /**
     * Mode indices accepted by blend; MODES lists them in index order, so MODES[i] equals i.
     */
    public static final int NORMAL = 0;
    public static final int MULTIPLY = 1;
    public static final int OVERLAY = 2;
    public static final int SCREEN = 3;
    public static final int SOFTLIGHT = 4;
    public static final int COLORBURN = 5;
    public static final int MODES[] = new int[] { NORMAL,MULTIPLY,OVERLAY,SCREEN,SOFTLIGHT,COLORBURN };

    /**
     * An index outside 0..5 matches no case and leaves target unchanged.
     */
    public void blend( final int blendTypeIndex, final Mat target, final Color fillColor, final Mat sourceMat, final float intensity, final float[] maskPercentages ) {
        switch( blendTypeIndex ) {
            case NORMAL:
                normal( target, fillColor, sourceMat, intensity, maskPercentages );
                break;
            case MULTIPLY:
                multiply( target, fillColor, sourceMat, intensity, maskPercentages );
                break;
            case OVERLAY:
                overlay( target, fillColor, sourceMat, intensity, maskPercentages );
                break;
            case SCREEN:
                screen( target, fillColor, sourceMat, intensity, maskPercentages );
                break;
            case SOFTLIGHT:
                softLight( target, fillColor, sourceMat, intensity, maskPercentages );
                break;
            case COLORBURN:
                colorBurn( target, fillColor, sourceMat, intensity, maskPercentages );
                break;
        }
    }

    /**
     * Pixels are walked three bytes at a time, so src must hold 8-bit data with three channels.
     * When sourceMat is used it must share that layout and hold at least as many bytes, and
     * maskPercentages needs one entry per pixel.
     */
    private static void blendPixels(final Mat src, final Color fillColor, final Mat sourceMat, final float intensity, final float[] maskPercentages, final ImageSegmentation.Classifier classifier ) {
        final byte[] destPixels = new byte[(int) (src.total() * src.channels())];
        src.get( 0, 0, destPixels );
        final byte[] sourcePixels;

        if( sourceMat != null ) {
            if( sourceMat != src ) {
                sourcePixels = new byte[(int) (sourceMat.total() * sourceMat.channels())];
                sourceMat.get( 0, 0, sourcePixels );
            } else {
                // When the source is the target itself, both names share one array; each pixel's
                // source values are read before that pixel is written, so the blend still sees the
                // colors it started from.
                sourcePixels = destPixels;
            }
        } else {
            sourcePixels = null;
        }

        final float destRGB[] = new float[3];
        final float srcRGB[]  = new float[3];
        final float blendRGB[] = new float[3];

        for( int ndx=0; ndx<destPixels.length;ndx += 3 ) {
            for( int rgbNdx=0; rgbNdx<3; rgbNdx++ ) {
                // Dest Colors
                destRGB[rgbNdx] = (destPixels[ndx+rgbNdx]&0xFF) / 255.0f;
                // Fill Color (BGR order) takes precedence over Source Pixels
                if( fillColor != null ) {
                    if (rgbNdx == 0) srcRGB[rgbNdx] = fillColor.getBlue();
                    else if (rgbNdx == 1) srcRGB[rgbNdx] = fillColor.getGreen();
                    else if (rgbNdx == 2) srcRGB[rgbNdx] = fillColor.getRed();
                    else srcRGB[rgbNdx] = 0;
                    // Color components run 0..255, so dividing brings them to the same 0..1 scale
                    // as the pixel values.
                    srcRGB[rgbNdx] /= 255.0f;
                } else if( sourcePixels != null ) {
                    srcRGB[rgbNdx] = (sourcePixels[ndx+rgbNdx]&0xFF)/255.0f;
                } else {
                    // With neither a fill color nor a source Mat, the blend partner is black.
                    srcRGB[rgbNdx] = 0;
                }
            }
            // BLEND
            classifier.blendPixel( destRGB, srcRGB, blendRGB );
            // and Combine Blend with Dest by Mask
            float mask = intensity;
            if( maskPercentages != null ) {
                // ndx/3 is the pixel index, so the mask scales intensity for this pixel only;
                // without a mask, intensity applies evenly everywhere.
                mask *= maskPercentages[ndx/3];
            }
            float inverseMask = (1.0f -mask);
            for( int rgbNdx=0; rgbNdx<3; rgbNdx++ ) {
                // Linear mix, e.g. dest 0.4, blended 0.8 and mask 0.25 give 0.4*0.75 + 0.8*0.25 =
                // 0.5, and 255*0.5 = 127.5 truncates to 127.
                destPixels[ndx+rgbNdx] =(byte) (255*(destRGB[rgbNdx]*inverseMask + blendRGB[rgbNdx]*mask));
            }
        }
        // Only this bulk put changes src; every earlier step works on the copied array.
        src.put(0,0,destPixels);
    }

    /**
     * This and the following mode methods differ only in the classifier they hand to blendPixels.
     */
    public void colorBurn(final Mat src, final Color fillColor, final Mat sourceMat, final float intensity, final float[] maskPercentages) {
        blendPixels( src, fillColor, sourceMat, intensity, maskPercentages, new ColorBurnBlend() );
    }

    public void multiply(final Mat src, final Color fillColor, final Mat sourceMat, final float intensity, final float[] maskPercentages) {
        blendPixels( src, fillColor, sourceMat, intensity, maskPercentages, new MultiplyBlend() );
    }

    public void normal(final Mat src, final Color fillColor, final Mat sourceMat, final float intensity, final float[] maskPercentages) {
        blendPixels( src, fillColor, sourceMat, intensity, maskPercentages, new NormalBlend() );
    }

    public void overlay(final Mat src, final Color fillColor, final Mat sourceMat, final float intensity, final float[] maskPercentages) {
        blendPixels( src, fillColor, sourceMat, intensity, maskPercentages, new OverlayBlend() );
    }

    public void screen(final Mat src, final Color fillColor, final Mat sourceMat, final float intensity, final float[] maskPercentages) {
        blendPixels( src, fillColor, sourceMat, intensity, maskPercentages, new ScreenBlend() );
    }

    public void softLight(final Mat src, final Color fillColor, final Mat sourceMat, final float intensity, final float[] maskPercentages) {
        blendPixels( src, fillColor, sourceMat, intensity, maskPercentages, new SoftLightBlend() );
    }
}
