/*
 * Summarises a set of motions. The static methods work on the translations of
 * FeatureSubsetTransformation lists and give their mean, the shortest one and their spread. The
 * instance methods give the mean and spread of TrackedFeature displacement vectors. Rotation is
 * ignored throughout.
 */
package org.op.opencv.track;

import java.util.List;

import org.opencv.core.Point;

public class TrackedFeatureStatistics {


	/**
	 * Sums each subset's x and y and divides by the count, setting the angle to 0. A null or empty
	 * list yields (0,0,0).
	 */
	public static Trans2D getMeanTrans(List<FeatureSubsetTransformation> transformationList) {
		double meanX = 0;
		double meanY = 0;

		if (transformationList != null && transformationList.size() > 0) {
			for (FeatureSubsetTransformation subsetTrans : transformationList) {
				Trans2D trans = subsetTrans.transform;
				meanX += trans.getX();
				meanY += trans.getY();
			}
			meanX = meanX / transformationList.size();
			meanY = meanY / transformationList.size();
		}
		
		return new Trans2D(meanX, meanY, 0);
	}
	
	
	/**
	 * Keeps the transform with the shortest translation length and returns that same list element.
	 * Because the comparison is strict, ties keep the earlier element. A null or empty list gives
	 * null.
	 */
	public static Trans2D getMinimumTrans(List<FeatureSubsetTransformation> transformationList) {
		Trans2D minTrans = null;

		if (transformationList != null && transformationList.size() > 0) {
			for (FeatureSubsetTransformation subsetTrans : transformationList) {
				Trans2D trans = subsetTrans.transform;
				
				if (minTrans == null) {
					minTrans = trans;
				} else {
					// use sqrt(x^2+y^2)
					if (Math.sqrt(minTrans.getX()*minTrans.getX() + minTrans.getY()*minTrans.getY()) > Math.sqrt(trans.getX()*trans.getX() + trans.getY()*trans.getY())) {
						minTrans = trans;
					}
				}
			}
		}
		
		return minTrans;
	}
	
	
	/**
	 * Returns the root mean squared distance of each translation from the mean, dividing by n. For
	 * example, (0,0) and (2,0) have mean (1,0) and squared distances 1 and 1, which gives 1.
	 * Unlike getMeanTrans, this method needs a non-null list.
	 */
	public static double getStdDevTrans(List<FeatureSubsetTransformation> transformationList) {
		double stdDev = 0.0;
		
		if (transformationList.size() == 0) {
			return 0.0;
		}
		
		Trans2D meanTrans = getMeanTrans(transformationList);
		double sumDevs = 0.0;
		for (FeatureSubsetTransformation subsetTrans : transformationList) {
			Trans2D trans = subsetTrans.transform;
			Trans2D sqrt = new Trans2D(trans.getX()-meanTrans.getX(), trans.getY()-meanTrans.getY(), 0);
			double dist = Math.pow(sqrt.getX(), 2) +  Math.pow(sqrt.getY(), 2);
			sumDevs += dist;
		}
		
		stdDev = sumDevs / (double)transformationList.size();
		
		return Math.sqrt(stdDev);
	}
	

	
	
	/**
	 * Averages the end-minus-start vectors. An empty list gives NaN components, because the double
	 * division is 0/0.
	 */
	public Point getMeanVector(List<TrackedFeature> trackedFeatures) {
		double sumX = 0;
		double sumY = 0;
		for (TrackedFeature tf : trackedFeatures) {
			double vectorX = tf.end.x - tf.start.x;
			double vectorY = tf.end.y - tf.start.y;
			sumX += vectorX;
			sumY += vectorY;
		}
		double meanX = sumX / trackedFeatures.size();
		double meanY = sumY / trackedFeatures.size();
		
		return new Point(meanX, meanY); 
	}

	
	
	public double getStdDev(List<TrackedFeature> trackedFeatures) {
		double stdDev = 0.0;
		
		// Returns early so that getMeanVector is never called with an empty list.
		if (trackedFeatures.size() == 0) {
			return 0.0;
		}
		
		Point meanVector = this.getMeanVector(trackedFeatures);
		double sumDevs = 0.0;
		for (TrackedFeature tf : trackedFeatures) {
			Point vector = new Point(tf.end.x - tf.start.x, tf.end.y - tf.start.y);
			Point sqrt = new Point(vector.x-meanVector.x, vector.y-meanVector.y);
			double dist = Math.pow(sqrt.x, 2) +  Math.pow(sqrt.y, 2);
			sumDevs += dist;
		}
		
		// Divides by n, not n-1, which matches getStdDevTrans.
		stdDev = sumDevs / (double) trackedFeatures.size();
		
		return Math.sqrt(stdDev);
	}
}
