/*
 * Builds the photo summary text from EXIF. Any exception, such as a null exif, gives an empty
 * string, and the video and audio parts are always empty.
 */
package org.op.video.meta;

import org.op.video.job.Job;

public class PhotoInfo extends MetaInfo {
	private ExifData exif=null;
	public PhotoInfo(Job job, ExifData exif) {
		super(job);
		this.exif=exif;
	}
	
	@Override
	public String getMetaString() {
		try {
			return exif.getMetaString();
		} catch (Exception e) {
			return "";
		}
	}
	@Override
	public String getVideoMeta() {
		return "";
	}
	@Override
	public String getAudioMeta() {
		return "";
	}
}
