/*
 * JUnit tests run blending, effect and mask functions on photos at fixed absolute paths. They
 * write the results to temp or output folders for visual inspection and make no assertions. Each
 * test loads an image with CvTools and works on a copy of it, so the loaded image stays unchanged
 * between steps. testBlendModePerf prints elapsed milliseconds for an OpenCV mask-and-blend path
 * and for an array-based path on the same image.
 */
package org.op.opencv.test;

import java.awt.Color;
import java.io.File;

import org.junit.Test;
import org.op.opencv.CvLib;
import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.opencv.effects.CvImageBlending;
import org.op.opencv.effects.CvImageEffects;
import org.op.opencv.effects.CvImageSegmentation;
import org.op.opencv.effects.EffectsLibrary;
import org.op.opencv.effects.ImageBlending;
import org.op.opencv.effects.ImageSegmentation;
import org.op.tools.files.FileTools;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class TestCvImageManipulation {

	static {
		// The native OpenCV library must be loaded before any Mat is created, so this runs when
		// the class loads.
		CvLib.loadLibrary();
	}
			
	private static String paths[] = new String[] { 

			"E:/Dev/_tests/images_undistort/test/05 20131018-0163 Kopie.jpg",
			"E:/Dev/_tests/images_undistort/test/filters/20150817-0463.jpg",
			"E:/Dev/_tests/images_undistort/test/filters/20150817-0025.jpg",
			"E:/Dev/_tests/images_undistort/test/filters/20150817-0180.jpg"

	};

	@Test
	public void testBlendModes() {

		CvImageBlending effect = new CvImageBlending();

		for (int i = 0; i < paths.length; i++) {

			String filePath = paths[i];

			long ts = System.currentTimeMillis();
			String fileName = FileTools.getFileName(filePath);

			// copy original to tmp
			try {
				// Copy failures are ignored, so a missing temp folder does not stop the blending
				// run.
				FileTools.copyFile(new File(filePath), new File("E:/Data/temp/" + fileName));
			} catch (Exception e) {
			}

			// load original image
			JMat mat = CvTools.loadImage(filePath);
			// mat2 has the same size and type as the loaded image, so copyTo fills it without
			// reallocation.
			JMat mat2 = CvTools.createMat(mat.size(), mat.type());
			mat.copyTo(mat2);

			effect.colorBurn(mat2, mat2, 1, null);
			CvTools.saveImg(mat2, "E:/Data/temp/blend_" + fileName + "_" + ts + "_colorBurn1.jpg");

			// Restores the original pixels so the 0.5 color burn is not stacked on the
			// full-strength result.
			mat.copyTo(mat2);

			effect.colorBurn(mat2, mat2, 0.5, null);
			CvTools.saveImg(mat2, "E:/Data/temp/blend_" + fileName + "_" + ts + "_colorBurn05.jpg");
		}
	}

	@Test
	public void testBlendModePerf() {

		// load original image
		String filePath = paths[0];
		String outputFolder = "E:/Dev/_tests/images_undistort/test/out/";
		JMat mat = CvTools.loadImage(filePath);
		JMat mat2 = CvTools.createMat(mat.size(), mat.type());
		
		CvImageBlending blendingCV = new CvImageBlending();
		CvImageSegmentation segmentationCV = new CvImageSegmentation();
		ImageBlending blending = new ImageBlending();
		ImageSegmentation segmentation = new ImageSegmentation();
		
		float[] highlightMask;
		float[] shadowMask;

		Color blendColor = Color.decode("#bb88dd");

		// Timing starts here and covers the single pass of the OpenCV path, including mask
		// creation and saving.
		long ts = System.currentTimeMillis();

		// opencv

		for (int i = 0; i <= 0; i++) {
			
			// restore original image
			mat.copyTo(mat2);
			
			// create masks
			Mat gray = CvTools.convertColorMode(mat2, Imgproc.COLOR_RGB2GRAY);
			// Both masks use a threshold of 120 on the grayscale image; highlights then take
			// overlay and shadows take soft light at 0.5 strength.
			Mat highlights = segmentationCV.getHighlightsMask(gray, 120);
			Mat shadows = segmentationCV.getShadowsMask(gray, 120);
			
			// overlay and apply
			blendingCV.overlay(mat2, blendColor, 0.5, highlights);
			blendingCV.softLight(mat2, blendColor, 0.5, shadows);
			
			// Releases the native buffers of the intermediate matrices after each pass.
			CvTools.release(highlights);
			CvTools.release(shadows);
			CvTools.release(gray);

			// save result
			CvTools.saveImg(mat2, outputFolder + "overlay1.jpg");
		}

		// performance
		System.out.println("1: "+ (System.currentTimeMillis() - ts) + "ms");
		// Resets the clock so the second figure measures only the array-based path.
		ts = System.currentTimeMillis();

		// own

		for (int i = 0; i <= 0; i++) {
			
			// restore original image
			mat.copyTo(mat2);
			
			// create masks
			highlightMask = new float[(int) mat2.total()];
			// One float per pixel, because total() counts pixels and not channel values.
			shadowMask = new float[(int) mat2.total()];
			// The argument order is shadow threshold, shadow mask, highlight threshold, then
			// highlight mask.
			segmentation.getHighlightsShadowsMask4Coloring(mat2, 120, shadowMask, 120, highlightMask);
			
			// overlay and apply
			blending.overlay(mat2, blendColor, null, 0.5f, highlightMask);
			blending.softLight(mat2, blendColor, null, 0.5f, shadowMask);
			
			// save result
			CvTools.saveImg(mat2, outputFolder + "overlay2.jpg");
		}

		// performance
		System.out.println("2: "+ (System.currentTimeMillis() - ts) + "ms");
	}

	@Test
	public void testEffects() {

		CvImageEffects effect = new CvImageEffects();

		for (int i = 0; i < paths.length; i++) {

			String filePath = paths[i];

			long ts = System.currentTimeMillis();
			String fileName = FileTools.getFileName(filePath);

			// copy original to tmp
			try {
				FileTools.copyFile(new File(filePath), new File("E:/Data/temp/" + fileName));
			} catch (Exception e) {
			}

			// load original image
			JMat mat = CvTools.loadImage(filePath);
			JMat mat2 = CvTools.createMat(mat.size(), mat.type());

			EffectsLibrary lib = new EffectsLibrary();
			// Every effect name is visited, but only "Velvet" is applied and saved.
			for (String name : lib.getEffectNames()) {
				if (name.equals("Velvet")) {
					mat.copyTo(mat2);
					lib.getEffect(name).filter(mat2, 1);
					CvTools.saveImg(mat2, "E:/Data/temp/" + fileName + "_" + name + "_" + ts + "_.jpg");
				}
			}
		}
	}

	@Test
	public void testShadowHighlightMask() {

		for (int i = 0; i < paths.length; i++) {

			String filePath = paths[i];
			String fileName = FileTools.getFileName(filePath);

			// load original image
			JMat mat = CvTools.loadImage(filePath);

			CvImageSegmentation mask = new CvImageSegmentation();

			// Multiplying by 255 and converting to 8-bit turns a mask value of 1 into 255 and
			// saturates anything larger. The single channel is then expanded to RGB for saving.
			Mat dest = mask.getHighlightsMask(mat, 180);
			Core.multiply(dest, new Scalar(255), dest);
			dest.convertTo(dest, CvType.CV_8UC1);
			CvTools.saveImg(CvTools.convertColorMode(dest, Imgproc.COLOR_GRAY2RGB), "E:/Data/temp/" + fileName + "_highlightmask_.jpg");

			dest = mask.getShadowsMask(mat, 120);
			Core.multiply(dest, new Scalar(255), dest);
			dest.convertTo(dest, CvType.CV_8UC1);
			CvTools.saveImg(CvTools.convertColorMode(dest, Imgproc.COLOR_GRAY2RGB), "E:/Data/temp/" + fileName + "_shadowsmask_.jpg");
		}
	}
}
