/*
 * Overlay-blends the first three channels. It picks multiply or screen for all three channels
 * together, based on how bright puffer1 is, and clamps each result to 0..1.
 */
package org;

import org.op.opencv.effects.ImageSegmentation;
import org.op.tools.numbers.MathTools;

public final class OverlayBlend implements ImageSegmentation.Classifier 
{

    @Override
    public final void blendPixel(float[] puffer1, float [] puffer2, float[] output) 
    {
        // A channel sum below 1.5, meaning an average below 0.5, picks doubled multiply; for
        // example, 0.2 and 0.5 give 0.2.
        if (puffer1[0] + puffer1[1] + puffer1[2] < 1.5f)
        {
            for (int i=0;i<3;i++)
            {
                output[i] = MathTools.clamp((2 * puffer1[i] * puffer2[i]), 0, 1);
            }
        }
        else
        {
            for (int i=0;i<3;i++)
            {
                output[i] = MathTools.clamp((1 - (2 * (1-puffer1[i]) * (1-puffer2[i]))), 0, 1);
            }
        }
    }

}
