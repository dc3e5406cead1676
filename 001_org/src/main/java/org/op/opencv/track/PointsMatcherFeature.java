/*
 * Pairs points between two images by feature matching. ORB keypoints and descriptors are computed
 * for both images in one batch, and a brute-force Hamming matcher matches descriptors of the first
 * image against the second. The matched keypoint positions go into two parallel output lists, so
 * index i in each list is one pair. Status is filled with 1 and errors with 0 for every pair. A
 * status classifier such as ClassifierCvStatus therefore marks every pair as found and valid.
 */
package org.op.opencv.track;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.features2d.DescriptorExtractor;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.FeatureDetector;

/**
 * This {@link IPointsMatcher} matches two {@link Mat} by detecting features and comparing them. Matching points get used for further processing.
 * 
 *
 */
public class PointsMatcherFeature implements IPointsMatcher {

	@Override
	public void matchPoints(Mat matA, Mat matB, MatOfPoint pointsA, MatOfPoint2f pointsB, MatOfPoint2f pointsC, MatOfByte status, MatOfFloat errors) {

		MatOfDMatch matches = new MatOfDMatch();

		// detect features

		FeatureDetector detector = FeatureDetector.create(FeatureDetector.ORB);
		List<Mat> matList = new ArrayList<Mat>();
		matList.add(matA);
		matList.add(matB);

		List<MatOfKeyPoint> keypoints = new ArrayList<MatOfKeyPoint>();
		// The keypoint list follows matList's order, so index 0 belongs to matA and index 1 to
		// matB; descriptors keep the same order.
		detector.detect(matList, keypoints);

		// find descriptors
		List<Mat> descriptors = new ArrayList<Mat>();
		DescriptorExtractor extractor = DescriptorExtractor.create(DescriptorExtractor.ORB);
		extractor.compute(matList, keypoints, descriptors);

		// match features

		DescriptorMatcher descriptorMatcher = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE_HAMMINGLUT);
		// match returns the single best train descriptor for each query descriptor, and the loop
		// below keeps every one of them without any distance filtering.
		descriptorMatcher.match(descriptors.get(0), descriptors.get(1), matches);

		DMatch[] match = matches.toArray();
		KeyPoint[] keypointsA = keypoints.get(0).toArray();
		KeyPoint[] keypointsB = keypoints.get(1).toArray();
		List<Point> listPointsA = new ArrayList<Point>();
		List<Point> listPointsB = new ArrayList<Point>();

		for (int i = 0; i < match.length; i++) {

			// get indexes from good matches
			int a = match[i].queryIdx;
			int b = match[i].trainIdx;

			listPointsA.add(keypointsA[a].pt);
			listPointsB.add(keypointsB[b].pt);
		}

		// pointsB receives matA's positions and pointsC receives matB's, both the same length as
		// the match array.
		pointsB.fromList(listPointsA);
		pointsC.fromList(listPointsB);
		// Status and errors are sized to the match count so they line up index for index with
		// pointsB and pointsC.
		status.alloc(listPointsA.size());
		status.setTo(new Scalar(1));
		errors.alloc(listPointsA.size());
		errors.setTo(new Scalar(0));
	}
}
