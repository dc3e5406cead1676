package org.op.opencv;

import nu.pattern.OpenCV;

import org.op.tools.app.JavaApplication;
import org.op.tools.os.OsTools;

public class CvLib {

	/**
	 * Picks a bundled native library name on Windows by architecture, otherwise the natives that
	 * the OpenCV jar ships.
	 */
	public static void loadLibrary() {
		try {
			if(OsTools.isX64()) {
				if (OsTools.isOsWindows()) {
					System.loadLibrary("opencv_java310_win_x64");
				} else {
					OpenCV.loadLocally();
				}
			} else {
				if (OsTools.isOsWindows()) {
					System.loadLibrary("opencv_java249_win_x86");
				} else {
					OpenCV.loadLocally();
				}
			}
		} catch (Exception e) {
			JavaApplication.log("Could not load OpenCV library");
			JavaApplication.log(e);
		}
	}

}
