/*
 * Colour-burns the first three channels of two pixels as 1 - (1 - puffer2) / puffer1, clamped to
 * 0..1.
 */
package org;

import org.op.opencv.effects.ImageSegmentation;
import org.op.tools.numbers.MathTools;

public final class ColorBurnBlend implements ImageSegmentation.Classifier 
{
    @Override
    public final void blendPixel(float[] puffer1, float [] puffer2, float[] output) 
    {
        for (int i=0;i<3;i++)
        {
            // Example: puffer1 0.5 and puffer2 0.75 give 1 - 0.25 / 0.5 = 0.5.
            output[i] = MathTools.clamp((1 - ((1-puffer2[i]) / puffer1[i])), 0, 1);
        }
    }
}
