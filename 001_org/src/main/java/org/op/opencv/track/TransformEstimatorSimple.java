/*
 * Estimates a rigid frame-to-frame transform from tracked feature matches with OpenCV. It returns
 * null when there are no usable points or when estimation throws.
 */
package org.op.opencv.track;

import java.util.List;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.misc.StringTools;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.video.Video;

public class TransformEstimatorSimple extends TransformEstimatorBase
{
	@Override
	public Mat estimateTransform(List<TrackedFeature> features, Size frameSize, Mat lastTransform, int curFrame)
	{
		// Index 0 becomes the source point set and index 1 the destination point set of the
		// estimate.
		Mat[] matches = TrackedFeatureTools.getMatchesMat(features);
		Mat p1 = matches[0];
		Mat p2 = matches[1];
		
		if (p1 != null&&p1.width()>0&&p1.height()>0&&p2!= null&&p2.width()>0&&p2.height()>0)
		{
			try
			{
					// With fullAffine false, the estimate is limited to rotation, translation and
					// uniform scale.
					Mat transf = Video.estimateRigidTransform(p1, p2, false);
					return transf;
				
			}
			catch (Exception e)
			{
				JavaApplication.log(e.getMessage() + ": " + p1 + ", " + p2 + StringTools.toStringWithStackTrace(e));
			}
			finally
			{
				// The finally block releases both point mats on every path, including right after
				// the successful return above.
				CvTools.release(p1);
				CvTools.release(p2);
			}
		}
		return null;
	}
}
