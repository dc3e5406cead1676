/*
 * Checks that CvTools converts between OpenCV Mats, BufferedImages and encoded bytes without
 * changing pixels, and that it fits and resizes sizes in whole pixels. The static block loads the
 * OpenCV natives before any test builds a Mat.
 */
package org.op.opencv.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.op.opencv.CvLib;
import org.op.opencv.CvTools;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;

public class CvToolsTest {

	static {
		// The natives must be loaded before TestImages or any Mat constructor runs, and a static
		// block does this once for the class.
		CvLib.loadLibrary();
	}

	@Test
	public void bufferedImagesKeepColourOrderAndOnlyRealAlpha() {
		Mat bgr = TestImages.colourful(40, 30);
		Mat back = CvTools.getMat(CvTools.getImage(bgr));
		// A norm of zero means the trip from Mat to BufferedImage and back is pixel-exact, so no
		// channel order is swapped.
		assertEquals(0, Core.norm(bgr, back), 0);

		BufferedImage opaque = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		// Every pixel gets alpha ff, which is fully opaque, with red 0x10, green 0x20 and blue
		// 0x30.
		for (int i = 0; i < 16; i++)
			opaque.setRGB(i % 4, i / 4, 0xff102030);
		Mat m = CvTools.getMat(opaque);
		assertEquals(CvType.CV_8UC3, m.type());
		// With all alpha opaque, getMat drops the alpha channel and stores blue first: 0x30, 0x20,
		// 0x10.
		assertArrayEquals(new double[] { 0x30, 0x20, 0x10 }, m.get(0, 0), 0);

		// One pixel with alpha 0x80 is enough for getMat to keep four channels, in the order 0x60,
		// 0x50, 0x40, 0x80, and getImage turns them back into the same ARGB int.
		opaque.setRGB(1, 1, 0x80405060);
		Mat translucent = CvTools.getMat(opaque);
		assertEquals(CvType.CV_8UC4, translucent.type());
		assertArrayEquals(new double[] { 0x60, 0x50, 0x40, 0x80 }, translucent.get(1, 1), 0);
		assertEquals(0x80405060, CvTools.getImage(translucent).getRGB(1, 1));
	}

	@Test
	public void encodedBytesDecodeToTheSameImage() throws IOException {
		Mat bgr = TestImages.colourful(40, 30);
		assertEquals(0, Core.norm(bgr, CvTools.fromBytes(CvTools.getBytes(bgr, ".png"))), 0);
		Mat bgra = CvTools.fromBytesBgra(CvTools.getBytes(bgr, ".png"));
		assertEquals(CvType.CV_8UC4, bgra.type());
		assertEquals(bgr.cols(), ImageIO.read(CvTools.getImageInputStream(bgr)).getWidth());
		// Three bytes are no image encoding, and a missing file has nothing to read. Both cases
		// give a Mat that isEmpty reports as empty, and neither throws.
		assertTrue(CvTools.isEmpty(CvTools.fromBytes(new byte[] { 1, 2, 3 })));
		assertTrue(CvTools.isEmpty(CvTools.loadImage("/no/such/image.jpg")));
	}

	@Test
	public void fitInKeepsTheAspectRatioInWholePixels() {
		// 1920x1080 scaled into 1000x1000 uses the factor 1000/1920, so the height is 562.5, cut
		// to 562. For 50x100 the factor is 4, which gives 200x400, so smaller sources are
		// enlarged.
		assertEquals(new Size(1000, 562), CvTools.fitIn(1920, 1080, 1000, 1000));
		assertEquals(new Size(200, 400), CvTools.fitIn(50, 100, 400, 400));
		// A single flat colour stays the same under any interpolation, so the sampled pixel still
		// reads 9, 8, 7. The source has 100 rows and 200 columns, and Size takes width first.
		Mat small = CvTools.resize(new Mat(100, 200, CvType.CV_8UC3, new Scalar(9, 8, 7)), new Size(50, 25));
		assertEquals(new Size(50, 25), small.size());
		assertArrayEquals(new double[] { 9, 8, 7 }, small.get(10, 10), 0);
	}
}
