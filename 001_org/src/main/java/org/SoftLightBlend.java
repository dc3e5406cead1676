/*
 * Soft-light blends the first three channels as (1 - 2b)a² + 2ba, with a from puffer1 and b from
 * puffer2, clamped to 0..1; for example, a 0.5 and b 0.25 give 0.375.
 */
package org;

import org.op.opencv.effects.ImageSegmentation;
import org.op.tools.numbers.MathTools;

public final class SoftLightBlend implements ImageSegmentation.Classifier 
{
    @Override
    public final void blendPixel(float[] puffer1, float [] puffer2, float[] output) 
    {
        for (int i=0;i<3;i++)
        {
        	float p1 = puffer1[i];
        	float p2 = puffer2[i];
        	output[i] = MathTools.clamp(((1-(2*p2)) * p1*p1) + (2 * p2 * p1), 0, 1);
        }
    }
}
