/*
 * Immutable holder for a cached thumbnail matrix, the source size and a file type string that
 * tells image from video.
 */
package org.op.video.meta;

import org.opencv.core.Mat;
import org.opencv.core.Size;

public class CachedTumbnail {

	public static final String TYPE_IMAGE = "image";

	public static final String TYPE_VIDEO = "video";

	public final Mat mat;

	public final Size origSize;

	public final String type;

	public CachedTumbnail(Mat mat, Size size, String fileType) {
		this.mat = mat;
		origSize = size;
		type = fileType;
	}

	public boolean isImage() {
		// Case-insensitive match; a null type becomes the string "null" and so gives false.
		return String.valueOf(type).equalsIgnoreCase(TYPE_IMAGE);
	}

}
