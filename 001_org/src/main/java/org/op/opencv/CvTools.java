package org.op.opencv;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.op.tools.app.JavaApplication;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Creates, converts, loads and saves Mats. Images are 8-bit BGR, or BGRA where alpha is kept.
 * Every Mat returned is new and owned by the caller.
 */
public class CvTools {

	/** Shown in place of an image that could not be read or processed; callers clone it. */
	public static final Mat IMGPROCERR = createMat(240, 320, CvType.CV_8UC3, new Scalar(40, 40, 160));

	/**
	 * Handed out only as a copy, so callers can't change this list.
	 */
	private static final String[] SUPPORTED_IMAGE_EXTENSIONS = { "jpg", "jpeg", "jpe", "png", "bmp", "dib", "tif", "tiff", "webp", "jp2", "pbm", "pgm", "ppm", "pnm", "sr", "ras" };

	public static JMat createMat() {
		return new JMat();
	}

	public static JMat createMat(int rows, int cols, int type) {
		return new JMat(rows, cols, type);
	}

	public static JMat createMat(int rows, int cols, int type, Scalar s) {
		return new JMat(rows, cols, type, s);
	}

	public static JMat createMat(Size size, int type) {
		return new JMat(size, type);
	}

	public static JMat createMat(Size size, int type, Scalar s) {
		return new JMat(size, type, s);
	}

	public static JMat clone(Mat mat) {
		JMat copy = createMat();
		// copyTo allocates the target, so the copy has its own pixels.
		mat.copyTo(copy);
		return copy;
	}

	/** Takes over the data of a Mat that OpenCV created, without copying it. */
	private static JMat wrap(Mat mat) {
		JMat m = createMat();
		mat.assignTo(m);
		// Drops only this header's reference; the pixels stay alive through m.
		mat.release();
		return m;
	}

	public static boolean isEmpty(Mat mat) {
		return mat == null || mat.empty();
	}

	public static void release(Mat mat) {
		if (mat != null)
			mat.release();
	}

	public static void release(Collection<? extends Mat> mats) {
		if (mats != null)
			for (Mat m : mats)
				release(m);
	}

	public static JMat convertColorMode(Mat mat, int code) {
		JMat dst = createMat();
		Imgproc.cvtColor(mat, dst, code);
		return dst;
	}

	public static List<Mat> getChannels(Mat mat) {
		List<Mat> channels = new ArrayList<>();
		Core.split(mat, channels);
		return channels;
	}

	/** Shrinks with area averaging and enlarges bilinearly. */
	public static JMat resize(Mat mat, Size size) {
		JMat dst = createMat();
		// total() is the pixel count, so 1000x500 to 900x600 (540000 against 500000) counts as
		// enlarging.
		boolean shrink = size.width * size.height < mat.total();
		Imgproc.resize(mat, dst, size, 0, 0, shrink ? Imgproc.INTER_AREA : Imgproc.INTER_LINEAR);
		return dst;
	}

	/**
	 * The largest size of the given aspect ratio within maxWidth x maxHeight, in whole pixels:
	 * 1920x1080 in 1000x1000 gives 1000x562.
	 */
	public static Size fitIn(double width, double height, double maxWidth, double maxHeight) {
		double scale = Math.min(maxWidth / width, maxHeight / height);
		// Truncated, and never below 1: a 10000x1 image in 100x100 still gets height 1.
		return new Size(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)));
	}

	public static void getRectSubPix(Mat image, Size patchSize, Point center, Mat patch) {
		Imgproc.getRectSubPix(image, patchSize, center, patch);
	}

	public static JMat undistort(Mat img, Mat camera, Mat coeffs) {
		JMat dst = createMat();
		Imgproc.undistort(img, dst, camera, coeffs);
		return dst;
	}

	/** Unsharp mask: the image weighted by strength minus its blur weighted by strength - 1. */
	public static JMat sharpenUSM(Mat mat, double strength) {
		JMat blurred = createMat();
		// A 0x0 size lets OpenCV derive the kernel from sigma 2.
		Imgproc.GaussianBlur(mat, blurred, new Size(0, 0), 2.0);
		JMat dst = createMat();
		// The weights sum to 1, so flat areas keep their value. Strength 1.5 gives 1.5*image -
		// 0.5*blur; strength 1 returns the image.
		Core.addWeighted(mat, strength, blurred, 1 - strength, 0, dst);
		release(blurred);
		return dst;
	}

	/** Smooths the block edges and ringing of JPEG compression with a 3x3 median. */
	public static JMat removeJpegArtifacts(Mat mat) {
		JMat dst = createMat();
		Imgproc.medianBlur(mat, dst, 3);
		return dst;
	}

	/** The mask values row by row, as a one-channel float Mat of the given size. */
	public static JMat getMask(float[] mask, Size size) {
		JMat mat = createMat((int) size.height, (int) size.width, CvType.CV_32FC1);
		// mask must hold width*height values.
		mat.put(0, 0, mask);
		return mat;
	}

	public static float[] getArr(Mat mat) {
		Mat m = mat;
		// A non-float mat is converted into a temporary that is released after reading; a float
		// mat is read directly.
		if (mat.depth() != CvType.CV_32F) {
			m = createMat();
			mat.convertTo(m, CvType.CV_32F);
		}
		// One value per channel per pixel, interleaved: a 2x2 BGR image gives 12 floats.
		float[] arr = new float[(int) (m.total() * m.channels())];
		m.get(0, 0, arr);
		if (m != mat)
			release(m);
		return arr;
	}

	public static MatOfPoint2f getPoint2f(MatOfPoint points) {
		MatOfPoint2f points2f = new MatOfPoint2f();
		points.convertTo(points2f, CvType.CV_32FC2);
		return points2f;
	}

	public static JMat loadImage(String fileName) {
		return loadImage(fileName, Imgcodecs.IMREAD_COLOR);
	}

	/** An unreadable file gives an empty Mat. */
	public static JMat loadImage(String fileName, int flags) {
		// imread gives an empty Mat, not null, for a missing or unreadable file.
		return wrap(Imgcodecs.imread(fileName, flags));
	}

	public static JMat loadImageBgra(String fileName) {
		// IMREAD_UNCHANGED keeps alpha and bit depth; toBgra then brings the image to 8-bit BGRA.
		return toBgra(loadImage(fileName, Imgcodecs.IMREAD_UNCHANGED));
	}

	public static List<Mat> loadImages(String[] fileNames, int flags) {
		List<Mat> mats = new ArrayList<>();
		for (String fileName : fileNames)
			mats.add(loadImage(fileName, flags));
		return mats;
	}

	public static JMat fromBytes(byte[] bytes) {
		return fromBytes(bytes, Imgcodecs.IMREAD_COLOR);
	}

	public static JMat fromBytes(byte[] bytes, int flags) {
		MatOfByte buf = new MatOfByte(bytes);
		JMat mat = wrap(Imgcodecs.imdecode(buf, flags));
		release(buf);
		return mat;
	}

	public static JMat fromBytesBgra(byte[] bytes) {
		return toBgra(fromBytes(bytes, Imgcodecs.IMREAD_UNCHANGED));
	}

	/** Brings a decoded image of any depth and channel count to 8-bit BGRA, in place. */
	private static JMat toBgra(JMat mat) {
		if (mat.empty())
			return mat;
		// 16-bit values are divided by 257, so 65535 becomes 255. Any other non-8-bit depth is
		// multiplied by 255, which maps 0..1 floats to 0..255.
		if (mat.depth() == CvType.CV_16U)
			mat.convertTo(mat, CvType.CV_8U, 1 / 257.0);
		else if (mat.depth() != CvType.CV_8U)
			mat.convertTo(mat, CvType.CV_8U, 255);
		// Four-channel images stay as they are; other channel counts are left unconverted.
		if (mat.channels() == 1)
			Imgproc.cvtColor(mat, mat, Imgproc.COLOR_GRAY2BGRA);
		else if (mat.channels() == 3)
			Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2BGRA);
		return mat;
	}

	/** Encodes the image in the format of the extension, such as ".jpg"; null if that fails. */
	public static byte[] getBytes(Mat mat, String ext) {
		MatOfByte buf = new MatOfByte();
		try {
			return Imgcodecs.imencode(ext, mat, buf) ? buf.toArray() : null;
		} finally {
			release(buf);
		}
	}

	/** The image as an encoded stream that JavaFX can read; null if it can't be encoded. */
	public static InputStream getImageInputStream(Mat mat) {
		try {
			Mat m = to8U(mat);
			// BMP when there is no alpha channel. PNG at compression level 1 keeps the alpha with
			// the least compression effort.
			boolean bmp = m.channels() != 4;
			byte[] bytes = bmp ? getBytes(m, ".bmp") : getBytes(m, ".png", Imgcodecs.IMWRITE_PNG_COMPRESSION, 1);
			// Only the 8-bit copy made here is released, never the caller's mat.
			if (m != mat)
				release(m);
			return bytes == null ? null : new ByteArrayInputStream(bytes);
		} catch (Exception e) {
			JavaApplication.log(e);
			return null;
		}
	}

	private static byte[] getBytes(Mat mat, String ext, int... params) {
		MatOfByte buf = new MatOfByte();
		MatOfInt p = new MatOfInt(params);
		try {
			return Imgcodecs.imencode(ext, mat, buf, p) ? buf.toArray() : null;
		} finally {
			release(buf);
			release(p);
		}
	}

	private static Mat to8U(Mat mat) {
		if (mat.depth() == CvType.CV_8U)
			return mat;
		JMat m = createMat();
		// 16-bit values are divided by 257. Other depths are only saturated to 0..255, without
		// scaling.
		mat.convertTo(m, CvType.CV_8U, mat.depth() == CvType.CV_16U ? 1 / 257.0 : 1);
		return m;
	}

	/** A gray, BGR or ABGR BufferedImage for a Mat of 1, 3 or 4 channels. */
	public static BufferedImage getImage(Mat mat) {
		Mat m = to8U(mat);
		int channels = m.channels();
		int type = channels == 1 ? BufferedImage.TYPE_BYTE_GRAY : channels == 4 ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR;
		if (channels == 4) {
			Mat abgr = createMat(m.size(), m.type());
			// B,G,R,A to A,B,G,R: source 0 goes to 1, 1 to 2, 2 to 3 and 3 to 0, matching the byte
			// order of TYPE_4BYTE_ABGR.
			Core.mixChannels(Arrays.asList(m), Arrays.asList(abgr), new MatOfInt(0, 1, 1, 2, 2, 3, 3, 0));
			if (m != mat)
				release(m);
			m = abgr;
		}
		BufferedImage image = new BufferedImage(m.cols(), m.rows(), type);
		// The bytes go straight into the raster's array, which holds rows in order with the
		// channel order set above.
		m.get(0, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData());
		if (m != mat)
			release(m);
		return image;
	}

	/** BGR, or BGRA when the image has pixels that are not opaque. */
	public static JMat getMat(BufferedImage image) {
		boolean alpha = image.getColorModel().hasAlpha();
		int type = alpha ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR;
		BufferedImage img = image;
		// Redrawn unless it already has the needed type and owns its whole raster. A subimage's
		// raster has a parent, and its buffer holds more than its own pixels.
		if (image.getType() != type || image.getRaster().getParent() != null) {
			img = new BufferedImage(image.getWidth(), image.getHeight(), type);
			Graphics2D g = img.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		JMat mat = createMat(img.getHeight(), img.getWidth(), alpha ? CvType.CV_8UC4 : CvType.CV_8UC3);
		mat.put(0, 0, ((DataBufferByte) img.getRaster().getDataBuffer()).getData());
		if (alpha) {
			JMat bgra = createMat(mat.size(), mat.type());
			// ABGR back to BGRA: source 0 (A) goes to 3, 1 (B) to 0, 2 (G) to 1 and 3 (R) to 2.
			Core.mixChannels(Arrays.asList(mat), Arrays.asList(bgra), new MatOfInt(0, 3, 1, 0, 2, 1, 3, 2));
			release(mat);
			mat = bgra;
			JMat alphaChannel = createMat();
			Core.extractChannel(mat, alphaChannel, 3);
			// When every alpha is 255 the channel is dropped, so an opaque image comes back as BGR
			// even if its type has alpha.
			if (Core.minMaxLoc(alphaChannel).minVal == 255)
				Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGRA2BGR);
			release(alphaChannel);
		}
		return mat;
	}

	public static String[] getSupportedImageExtensionsArr() {
		return SUPPORTED_IMAGE_EXTENSIONS.clone();
	}

	public static boolean imwrite(String fileName, Mat mat) {
		// The format follows the file's extension; false when writing fails.
		return Imgcodecs.imwrite(fileName, mat);
	}

	public static boolean imwrite(String fileName, Mat mat, MatOfInt params) {
		return Imgcodecs.imwrite(fileName, mat, params);
	}

	public static boolean saveImg(Mat mat, String fileName) {
		return imwrite(fileName, mat);
	}

	public static boolean saveImg(Mat mat, File file) {
		return imwrite(file.getAbsolutePath(), mat);
	}
}
