/*
 * Decides whether a frame shows essentially no motion by counting near-zero feature tracks against
 * the total.
 */
package org.op.opencv.track;

import java.util.List;

import org.opencv.core.Size;

public class TransformZeroCheck
{
	public boolean isZero(List<TrackedFeature> features, Size frameSize)
	{
		TrackedFeatureTools.sort(features);
		
		int zeros = 0;
		for (TrackedFeature f : features)
		{
			System.out.println(f.getLength());
			
			if (f.getLength() < 0.5d)
			{
				zeros++;
			}
		}
		System.out.print("zero tracks: "+zeros+" / "+features.size());
		// True when at least 20% of tracks are shorter than 0.5. For example, 2 short tracks out
		// of 10 give 2 >= 2.0, and an empty list also yields true because 0 >= 0.
		if (zeros >= 0.2d * features.size())
		{
			System.out.println(" -> 0");
			return true;
		}
		else
		{
			System.out.println(" -> calc");
			return false;
		}
	}
}
