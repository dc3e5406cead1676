/*
 * Builds per-pixel highlight and shadow weight masks from an image's brightness, then smooths them
 * with a box blur. Both public methods run the same mask computation and differ only in blur size:
 * fine for coloring and coarse for recovery. Callers allocate the float arrays, one entry per
 * pixel, and this class fills them in place. The two Classifier instances are used only as value
 * remappers, one passing values through and one inverting them against 255.
 */
package org.op.opencv.effects;

import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.track.TrackedFeature;
import org.op.tools.numbers.MathTools;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageSegmentation {
    /**
     * Every method has a default: remapValue returns its input, while classify and blendPixel do
     * nothing. Implementers override only what they use, and ImageBlending supplies blendPixel
     * implementations.
     */
    public interface Classifier {
        public default void classify(final List<TrackedFeature> csrtFeatures) {}
        public default float remapValue( final float value255 ) { return value255; }
        public default void blendPixel( float[] dstRGB, float[] srcRGB, float outRGB[] ) {}
    }

    /**
     * Inverts a 0..255 value, e.g. 100 becomes 155; its other two methods are empty.
     */
    private final ImageSegmentation.Classifier inverseMapper = new Classifier() {

        @Override
        public final float remapValue(final float value255) {
            return (float) (255.0 - value255);
        }

        @Override
        public void classify(final List<TrackedFeature> csrtFeatures) {

        }

        @Override
        public void blendPixel(final float[] dstRGB, final float[] srcRGB, final float[] outRGB) {

        }
    };
    private final ImageSegmentation.Classifier identityMapper = new Classifier() {

        @Override
        public final float remapValue(final float value255) {
            return value255;
        }

        @Override
        public void classify(final List<TrackedFeature> csrtFeatures) {

        }

        @Override
        public void blendPixel(final float[] dstRGB, final float[] srcRGB, final float[] outRGB) {

        }

    };

    /**
     * The kernel side is min(rows, cols)/divisor, clamped by MathTools.clamp between 3 and
     * maxWidthHeightSize. The mask is copied into a rows x cols single-channel float Mat, blurred
     * in place and copied back, so it must hold rows*cols values.
     */
    private static void blurMask( final int rows, final int cols, final float[] mask, final int divisor, final int maxWidthHeightSize ) {
        final int widthHeightSize =  MathTools.clamp( Math.min( rows, cols)/divisor, 3, maxWidthHeightSize );
        final Mat maskMat;
        (maskMat = CvTools.createMat(rows, cols, CvType.CV_32FC1)).put( 0, 0, mask );
        Imgproc.blur( maskMat, maskMat, new Size(widthHeightSize, widthHeightSize ));
        maskMat.get(0, 0, mask);
        CvTools.release(maskMat);
    }

    private static void blurMaskFine( final int rows, final int cols, final float[] mask ) {
        // For a 1000 x 800 image, 800/50 = 16 is clamped to 11; a short side under 200 gives the
        // minimum of 3.
        blurMask( rows, cols, mask, 50, 11 );
    }

    private static void blurMaskCoarse( final int rows, final int cols, final float[] mask ) {
        // For the same 1000 x 800 image, 800/20 = 40 is clamped to 19; a short side under 80 gives
        // 3.
        blurMask( rows, cols, mask, 20, 19 );
    }

    /**
     * Both masks are computed, then each is blurred with the smaller kernel; every entry of both
     * arrays is overwritten.
     */
    public void getHighlightsShadowsMask4Coloring(final Mat src,
                                             final int highlightsZeroToHundred, final float[] highlightMask,
                                             final int shadowsZeroToHundred, final float[] shadowMask ) {
        computeShadowHighlightMask( src, highlightsZeroToHundred, highlightMask, shadowsZeroToHundred, shadowMask );
        blurMaskFine( src.rows(), src.cols(), highlightMask );
        blurMaskFine( src.rows(), src.cols(), shadowMask );
    }

    /**
     * Builds the same masks as the coloring variant but applies the wider blur, giving softer
     * transitions between weighted and unweighted areas.
     */
    public void getHighlightsShadowsMask4Recovery(final Mat src,
                                             final int highlightsZeroToHundred, final float[] highlightMask,
                                             final int shadowsZeroToHundred, final float[] shadowMask ) {
        computeShadowHighlightMask( src, highlightsZeroToHundred, highlightMask, shadowsZeroToHundred, shadowMask );
        blurMaskCoarse( src.rows(), src.cols(), highlightMask );
        blurMaskCoarse( src.rows(), src.cols(), shadowMask );
    }

    /**
     * The highlight amount is used directly as a 0..255 level, while the shadow amount becomes 255
     * minus itself; all comparisons below are made on squared values.
     */
    private void computeShadowHighlightMask(final Mat src,
                                            final int highlightsZeroToHundred, final float[] highlightMask,
                                            final int shadowsZeroToHundred, final float[] shadowMask ) {
        final int highlightsThreshold255 = (int) identityMapper.remapValue( highlightsZeroToHundred );
        final int shadowsThreshold255 = (int) inverseMapper.remapValue( shadowsZeroToHundred );

        final float highlightsThreshold255Sq = (float) (highlightsThreshold255 * highlightsThreshold255);
        final float shadowsThreshold255Sq = shadowsThreshold255 * shadowsThreshold255;

        final byte[] pixels = new byte[(int) (src.total() * src.channels())];
        src.get(0,0, pixels);
        float luminosity;
        float normalizedDeviationFromThreshold;

        for( int ndx=0; ndx<pixels.length;ndx += 3 ) {
            // Luminosity is the integer average of the three bytes, truncated before it becomes a
            // float, e.g. 10+20+31 = 61 gives 20.
            luminosity = (( pixels[ndx]&0xFF ) + ( pixels[ndx+1]&0xFF ) + ( pixels[ndx+2]&0xFF))/3;
            normalizedDeviationFromThreshold = identityMapper.remapValue( luminosity );
            normalizedDeviationFromThreshold *= normalizedDeviationFromThreshold;

            // Pixels darker than the highlight threshold get a weight falling from 1 at black to 0
            // at the threshold: threshold 120 and luminosity 60 give (14400-3600)/14400 = 0.75. A
            // threshold of 0 never passes this test, so that mask stays 0.
            if( normalizedDeviationFromThreshold < highlightsThreshold255Sq ) {
                highlightMask[ndx/3] = (highlightsThreshold255Sq - normalizedDeviationFromThreshold) /highlightsThreshold255Sq;
            } else {
                highlightMask[ndx/3] = 0.0f;
            }

            // Pixels at or above the shadow threshold get a rising weight capped at 1: a shadow
            // amount of 100 gives threshold 155, and luminosity 200 gives (40000-24025)/24025 ≈
            // 0.66.
            if((normalizedDeviationFromThreshold = luminosity * luminosity) < shadowsThreshold255Sq ) {
                shadowMask[ndx/3] = 0.0f;
            } else {
                shadowMask[ndx/3] = MathTools.clamp( ( normalizedDeviationFromThreshold -shadowsThreshold255Sq)/ shadowsThreshold255Sq, 0.0f, 1.0f );
            }
        }
    }
}
