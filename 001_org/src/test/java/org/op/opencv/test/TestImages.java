package org.op.opencv.test;

import java.util.Random;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Images drawn with OpenCV for the tests.
 */
public class TestImages {

	/** A BGR image with a brightness gradient and coloured shapes over the whole range. */
	public static Mat colourful(int width, int height) {
		Mat m = new Mat(height, width, CvType.CV_8UC3);
		byte[] row = new byte[width * 3];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// 255 * x / width stays below 256 for x < width; with width 160, x = 159 gives
				// 253. Channels 0 and 2 run in opposite directions, and channel 1 follows y.
				row[3 * x] = (byte) (255 * x / width);
				row[3 * x + 1] = (byte) (255 * y / height);
				row[3 * x + 2] = (byte) (255 - 255 * x / width);
			}
			// A whole row is put at once rather than pixel by pixel.
			m.put(y, 0, row);
		}
		// The shapes sit at fixed fractions of the size, so the layout is the same at any size.
		// The near-white and near-black discs supply both ends of the range.
		Imgproc.rectangle(m, new Point(width / 8, height / 8), new Point(width / 2, height / 2), new Scalar(20, 200, 240), -1);
		Imgproc.circle(m, new Point(width * 3 / 4, height * 2 / 3), height / 5, new Scalar(230, 230, 230), -1);
		Imgproc.circle(m, new Point(width / 4, height * 3 / 4), height / 6, new Scalar(15, 10, 5), -1);
		return m;
	}

	/** A one-channel image of random grey rectangles, rich in corners to track. */
	public static Mat textured(int width, int height, long seed) {
		// Seeded, so the same seed draws the same image on every run.
		Random random = new Random(seed);
		Mat m = new Mat(height, width, CvType.CV_8UC1, new Scalar(128));
		for (int i = 0; i < 300; i++) {
			int x = random.nextInt(width), y = random.nextInt(height);
			// Rectangles may reach past the edge, and OpenCV clips the drawing to the image.
			Imgproc.rectangle(m, new Point(x, y), new Point(x + 5 + random.nextInt(30), y + 5 + random.nextInt(30)), new Scalar(random.nextInt(256)), -1);
		}
		return m;
	}

	public static Mat uniform(int size, int value) {
		return new Mat(size, size, CvType.CV_8UC3, new Scalar(value, value, value));
	}
}
