/*
 * Describes one input file: its path, size captured at construction, an image flag that defaults
 * to true, an optional camera and an optional alternate name to read from.
 */
package org.op.video.job;

import java.io.File;

import org.op.opencv.profile.Camera;
import org.op.tools.files.FileTools;

public class InputFile {

	/**
	 * Package-private override; when set, getReadFileName returns it instead of fileName.
	 */
	String readFileName = null;
	private final String fileName;
	private final String fileSizeStr;
	private long fileSize;
	private boolean image = true;
	private Camera camera = null;

	InputFile() {
		this.fileName = "";
		this.fileSizeStr = "0";
		this.fileSize = 0;
	}

	InputFile(String filePath) {
		this.fileName = filePath;
		this.fileSizeStr = FileTools.getFileSizeMb(fileName);
		try {
			// File.length gives 0 for a missing file, and any exception also leaves 0.
			fileSize = new File(fileName).length();
		} catch (Exception ex) {
			fileSize = 0;
		}
	}

	public Camera getCamera() {
		return camera;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFileSizeStr() {
		return fileSizeStr;
	}

	public String getReadFileName() {
		if (readFileName != null) {
			return readFileName;
		} else {
			return fileName;
		}
	}

	public boolean isImage() {
		return image;
	}

	/**
	 * Case-insensitive match on the extension; any exception while reading the extension yields
	 * false.
	 */
	private boolean matchesExtension(String[] extensions) {
		try {
			String fileExt = FileTools.getExtension(fileName).toLowerCase();
			for (String extension : extensions) {
				if (fileExt.equalsIgnoreCase(extension)) {
					return true;
				}
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	public boolean isJpgFormat() {
		return matchesExtension(new String[]{"jpg", "jpeg"});
	}

	public boolean isVectorFormat() {
		return matchesExtension(new String[]{"svg"});
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public void setIsImage(boolean val) {
		image = val;
	}

}
