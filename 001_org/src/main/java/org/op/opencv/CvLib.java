package org.op.opencv;

import org.op.tools.app.JavaApplication;
import org.op.tools.os.OsTools;
import org.opencv.core.Core;

public class CvLib {

	/**
	 * Picks a bundled native library name on Windows by architecture, otherwise the library name
	 * OpenCV reports.
	 */
	public static void loadLibrary() {
		try {
			if(OsTools.isX64()) {
				if (OsTools.isOsWindows()) {
					System.loadLibrary("opencv_java310_win_x64");
				} else {
					System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
				}
			} else {
				if (OsTools.isOsWindows()) {
					System.loadLibrary("opencv_java249_win_x86");
				} else {
					System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
				}
			}
		} catch (Exception e) {
			JavaApplication.log("Could not load OpenCV library");
			JavaApplication.log(e);
		}
	}

}
