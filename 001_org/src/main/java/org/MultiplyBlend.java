/*
 * Multiplies the first three channels of two pixels without clamping; for example, 0.5 and 0.4
 * give 0.2.
 */
package org;

import org.op.opencv.effects.ImageSegmentation;

public final class MultiplyBlend implements ImageSegmentation.Classifier 
{
    @Override
    public final void blendPixel(float[] puffer1, float [] puffer2, float[] output) 
    {
        for (int i=0;i<3;i++)
        {
            output[i] = (puffer1[i] * puffer2[i]);
        }
    }	
}
