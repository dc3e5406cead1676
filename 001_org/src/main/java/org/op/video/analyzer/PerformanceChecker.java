/*
 * Benchmarks a fixed filter chain once per run and turns the timing into a recommended recording
 * width. The singleton is built when the class loads. Its constructor starts a background thread
 * that measures, stores the width in recVideoSize, then calls each observer in obsCalcDone. Until
 * then getRecVideoSize returns -1, and observers added after the notification are not called.
 */
package org.op.video.analyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.opencv.calibration.CalibData;
import org.op.opencv.effects.CvImageAdjustments;
import org.op.opencv.effects.EffectDesert;
import org.op.tools.app.JavaApplication;
import org.op.tools.numbers.MathTools;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.ThreadTools;
import org.op.video.filter.FilterUndistort;
import org.op.video.processor.image.QpFilterQueueBuilder;
import org.op.video.tools.CommonVideoRes;
import org.opencv.core.CvType;
import org.opencv.core.Size;

public class PerformanceChecker {
	/**
	 * Observers run on the benchmark thread, once, after recVideoSize has been set.
	 */
	public List<Delegs.VoidObserver> obsCalcDone = new ArrayList<>();

	private int recVideoSize = -1;

	private PerformanceChecker() {
		// Start perf test in thread
		ThreadTools.runInThread(new Runnable() {
			@Override
			public void run() {
				long calcTime = measureCalcTime();
				JavaApplication.log("PerformanceChecker calcTime: " + calcTime + "ms, (target=50ms)");

				int size = 1920;
				// A result of 50 ms or less, including the -1 returned on failure, keeps the full
				// 1920 px width.
				if (calcTime > 50) {
					// Work grows with pixel area, so the width shrinks by the square root of the
					// slowdown: 200 ms gives 1920 / sqrt(4) = 960, which is clamped to 240..1920
					// and then snapped to a common width.
					size = MathTools.clamp((int) (MAXWIDTH / Math.sqrt(calcTime / 50.0)), MINWIDTH, MAXWIDTH);
					size = CommonVideoRes.getClosestCommonWidth(size);
				}
				JavaApplication.log("PerformanceChecker recsize: " + size + "px wide, (min=" + MINWIDTH + "px, max=" + MAXWIDTH + "px)");
				recVideoSize = size;

				notifyCalcDone();
			}
		});
	}

	private static PerformanceChecker instance = new PerformanceChecker();

	public static PerformanceChecker getInstance() {
		return instance;
	}

	public static final int MAXWIDTH = 1920;
	public static final int MINWIDTH = 240;

	private static long measureCalcTime() {
		JMat img = null;
		try {
			img = CvTools.createMat(MAXWIDTH, MAXWIDTH, CvType.CV_8UC3);

			CvImageAdjustments ia = new CvImageAdjustments();
			EffectDesert ed = new EffectDesert();
			FilterUndistort fu = new FilterUndistort(null);
			HashMap<String, Double> params = new HashMap<String, Double>();
			params.put("w", 500.0);
			params.put("h", 375.0);
			params.put("fx", 484.5537);
			params.put("fy", 486.2065);
			params.put("cx", 249.7604);
			params.put("cy", 180.6494);
			params.put("k1", -1.37274759);
			params.put("k2", 2.66571189);
			params.put("p1", 0.00147707);
			params.put("p2", -0.00204441);
			params.put("k3", -2.57901427);
			CalibData calib = new CalibData(params);

			long tBegin = System.currentTimeMillis();
			int COUNT = 2;
			for (int i = 0; i < COUNT; i++) {
				// Each pass filters a fresh clone of the blank image and frees it, so both passes
				// start from identical input.
				JMat imgsub = CvTools.clone(img);
				ed.applyFilter(imgsub);
				fu.undistort(imgsub, calib, 1.0);
				ia.exposure(imgsub, 2.0);
				CvTools.release(imgsub);
			}

			long elapsed = System.currentTimeMillis() - tBegin;

			// respect available threads
			int NUMTHREADS = new QpFilterQueueBuilder().getAvailableThreads(new Size(MAXWIDTH, MAXWIDTH));
			NUMTHREADS = MathTools.clamp(NUMTHREADS, 1, 4);
			// The result approximates per-pass time on one of up to 4 threads: 800 ms total with 4
			// threads gives 200, then 100 ms per pass.
			elapsed /= NUMTHREADS;

			return elapsed / COUNT;
		} catch (Exception ex) {
			JavaApplication.log(ex);
			return -1;
		} finally {
			CvTools.release(img);
		}
	}

	public int getRecVideoSize() {
		return recVideoSize;
	}

	private void notifyCalcDone() {
		for (Delegs.VoidObserver ob : obsCalcDone) {
			Delegs.VoidObserver de = ob;
			if (de != null)
				de.invoke();
		}
	}

}
