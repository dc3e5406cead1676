/*
 * Debug helpers that pop up images in Swing frames and draw keypoints and matches onto new mats.
 * showMat round-trips a mat through an in-memory JPEG so ImageIO can decode it into a
 * BufferedImage. The drawing methods allocate their output mat through CvTools and return it to
 * the caller.
 */
package org.op.opencv;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.op.tools.app.JavaApplication;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.Scalar;
import org.opencv.features2d.Features2d;
import org.opencv.imgcodecs.Imgcodecs;

public class CvDrawing {

	/**
	 * Displays an image in a new frame.
	 * @param image Image to display.
	 */
	public static void show(BufferedImage image) {
		// Any failure while building the frame is logged, not thrown.
		try {
			JFrame frame = new JFrame();
			frame.getContentPane()
					.add(new JLabel(new ImageIcon(image)));
			frame.pack();
			frame.setVisible(true);
		} catch (Exception e) {
			JavaApplication.log(e);
		}
	}

	/**
	 * Displays a mat in a new frame.
	 * @param matImage Image to display.
	 */
	public static void showMat(Mat matImage) {
		MatOfByte buffer = new MatOfByte();
		// JPEG encoding is lossy, so the displayed frame can differ slightly from the mat's
		// pixels.
		Imgcodecs.imencode(".jpg", matImage, buffer);
		byte[] bytes = buffer.toArray();
		BufferedImage image = null;
		try {
			image = ImageIO.read(new ByteArrayInputStream(bytes));
			JFrame frame = new JFrame();
			frame.getContentPane().add(new JLabel(new ImageIcon(image)));
			frame.pack();
			frame.setVisible(true);
			// The buffer is released only when decoding and display succeed.
			CvTools.release(buffer);
		} catch (Exception e) {
			JavaApplication.log(e);
		}
	}

	public static final Scalar RED = new Scalar(255, 0, 0), GREEN = new Scalar(0, 255, 0);

	public Mat drawFeatures(Mat image, MatOfKeyPoint keypointsMat) {
		Mat dst = CvTools.createMat();
		Features2d.drawKeypoints(image, keypointsMat, dst, new Scalar(255, 159, 10), 0);
		return dst;
	}

	public Mat drawMatches(Mat src, MatOfKeyPoint srcKeypoints, Mat dst, MatOfKeyPoint dstKeypoints, MatOfDMatch matches) {
		Mat resultMat = CvTools.createMat();
		MatOfByte matchesMask = new MatOfByte();
		// Flag 2 skips keypoints that have no match. The empty mask lets every match be drawn.
		Features2d.drawMatches(src, srcKeypoints, dst, dstKeypoints, matches, resultMat, GREEN, RED, matchesMask, 2);
		return resultMat;
	}
}
