/*
 * Holds one history entry for display: the stored path, the media type, the decoded thumbnail and
 * a formatted last-save date, with file availability checked once at construction.
 */
package np.app.fixflick.db;

import java.io.File;
import java.sql.Date;

import org.op.tools.misc.StringTools;
import org.opencv.core.Mat;

public class JobTrace {

	
	
	
	private final String fileName;
	private final boolean fileExists;
	private final String type;
	private final Mat thumbnail;
	private final String lastSaveDate;
	
	
	public JobTrace(String filePath, long fileSize, String type, Mat thumbnail, long lastSaveTimeAsTimestamp) {
		this.fileName = filePath;
		this.type = type;
		File f = new File(filePath);
		// The file counts as present only if it exists, is readable and its length still equals
		// the stored size, so a changed file is not offered for loading.
		this.fileExists = f.exists() && f.canRead() && f.length() == fileSize;
		this.thumbnail = thumbnail;
		this.lastSaveDate = StringTools.toString(new Date(lastSaveTimeAsTimestamp));

	}
	
	
	/**
	 * Loadable only for type exactly "video" with a thumbnail of positive size and a present file.
	 */
	public boolean canLoad() {
		if (thumbnail == null || thumbnail.width() <= 0 || thumbnail.height() <= 0) return false;
		if (type == null || !type.equals("video")) return false;
		if (!fileExists) return false;
		
		return true;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public String getLastSaveDate() {
		return lastSaveDate;
	}
	
	public Mat getThumbnail() {
		return thumbnail;
	}
	
	public String getType() {
		return type;
	}
	
	public boolean isFileExists() {
		return fileExists;
	}
	
	
	
}
