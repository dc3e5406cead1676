/*
 * Applies shadow and highlight edits to an image in place. Both public methods follow the same
 * path: ImageSegmentation builds per-pixel highlight and shadow masks from src, and each requested
 * side is rendered onto a clone. That clone is then blended back into src through its mask with
 * ImageBlending.normal. The highlight pass runs first, so the shadow pass works on already altered
 * pixels, though both masks come from the image as it was on entry.
 */
package org.op.opencv.effects;

import java.awt.Color;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.opencv.core.Mat;

public class ImageAdjustments {

    /**
     * Maps a 0..100 amount linearly to exposure stops, e.g. 40 gives 3.0*40/100 = 1.2.
     */
    private static double percentToStops( final double percent ) {
        // 100% corresponds to 3 exposure stops
        return 3.0 * percent /100.0;
    }

    /**
     * A zero amount skips that side. Each tinted clone is made by overlaying the color at full
     * strength, then mixed back at 0.6 for highlights and 1.0 for shadows, scaled per pixel by the
     * mask.
     */
    public void shadowsHighLightsColor( final Mat src,
                                        final int highlightsZeroToHundred, final Color highlightColor,
                                        final int shadowsZeroToHundred, final Color shadowColor ) {
        final ImageSegmentation segmentation = new ImageSegmentation();
        final float[] highlightMask;
        final float[] shadowMask;

        // Masks are only allocated when at least one side is active; when both are zero they stay
        // null and neither pass below runs, so a null mask is never handed on.
        if( highlightsZeroToHundred > 0 || shadowsZeroToHundred > 0 ) {
            highlightMask = new float[(int) src.total()];
            shadowMask = new float[(int) src.total()];
            segmentation.getHighlightsShadowsMask4Coloring(src, highlightsZeroToHundred, highlightMask,
                    shadowsZeroToHundred, shadowMask);
        } else {
            highlightMask = null;
            shadowMask = null;
        }

        if( highlightsZeroToHundred > 0 ) {
            final ImageBlending blending = new ImageBlending();
            final JMat tinted = CvTools.clone( src );
            blending.overlay( tinted, highlightColor, null, 1.0f, null );
            blending.normal( src, null, tinted, 0.6f, highlightMask );
            CvTools.release( tinted );
        }
        if( shadowsZeroToHundred > 0 ) {
            final ImageBlending blending = new ImageBlending();
            final JMat tinted = CvTools.clone( src );
            blending.overlay( tinted, shadowColor, null, 1.0f, null );
            blending.normal( src, null, tinted, 1.0f, shadowMask );
            CvTools.release( tinted );
        }
    }

    /**
     * The highlight pass raises the clone's exposure by percentToStops (50 gives +1.5 stops), and
     * the shadow pass lowers it by the same rule (50 gives -1.5). Each result fully replaces src
     * where its coarse-blurred mask is 1 and fades out as the mask falls toward 0.
     */
    public void shadowsHighLightsRecovery(final Mat src,
                                          final int highlightsZeroToHundred, final int shadowsZeroToHundred) {
        final ImageSegmentation segmentation = new ImageSegmentation();
        final float[] highlightMask;
        final float[] shadowMask;

        if( highlightsZeroToHundred > 0 || shadowsZeroToHundred > 0 ) {
            highlightMask = new float[(int) src.total()];
            shadowMask = new float[(int) src.total()];
            segmentation.getHighlightsShadowsMask4Recovery(src, highlightsZeroToHundred, highlightMask, shadowsZeroToHundred, shadowMask);
        } else {
            highlightMask = null;
            shadowMask = null;
        }

        if( highlightsZeroToHundred > 0 ) {
            final JMat lightened = CvTools.clone(src);
            new CvImageAdjustments().exposure( lightened, percentToStops( highlightsZeroToHundred ) );
            new ImageBlending().normal(src, null, lightened, 1f, highlightMask);
            CvTools.release( lightened );
        }
        if( shadowsZeroToHundred > 0 ) {
            final JMat darken = CvTools.clone(src);
            new CvImageAdjustments().exposure( darken, -1.0 * percentToStops( shadowsZeroToHundred ) );
            new ImageBlending().normal(src, null, darken, 1f, shadowMask);
            CvTools.release(darken);
        }
    }
}
