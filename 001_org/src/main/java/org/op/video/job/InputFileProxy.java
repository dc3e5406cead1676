package org.op.video.job;

import org.op.tools.files.FileTools;

public class InputFileProxy {

	/**
	 * Checks whether a proxy is needed for the given file.
	 *
	 * @param fileName file name to check if proxy is needed for.
	 * @return true, if proxy is needed
	 */
	public static boolean isProxyNeeded(String fileName) {
		// Only GIF files need a proxy; the extension is matched ignoring case.
		return FileTools.getExtension(fileName).equalsIgnoreCase("gif");
	}
}
