/*
 * Screen-blends the first three channels as 1 - (1 - a)(1 - b), clamped to 0..1; for example, 0.5
 * and 0.5 give 0.75.
 */
package org;

import org.op.opencv.effects.ImageSegmentation;
import org.op.tools.numbers.MathTools;

public final class ScreenBlend implements ImageSegmentation.Classifier 
{
	@Override
	public final void blendPixel(float[] puffer1, float [] puffer2, float[] output) 
	{
		for (int i=0;i<3;i++)
		{
			output[i] = MathTools.clamp((1 - (1-puffer1[i]) * (1-puffer2[i])), 0, 1);
		}
	}
}
