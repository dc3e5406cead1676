/*
 * Returns a media file's duration in milliseconds through VideoMetaReader, and returns 0 instead
 * of throwing when reading fails.
 */
package org.op.video.processor.ffmpeg.meta;

public class MediaFileAnalysis {

	/**
	 *
	 * @param absoluteMediaFilePath
	 * @return duration in milliseconds, 0 if analysis failed
	 */
	public long getDuration(final String absoluteMediaFilePath) {
		long duration = 0;

		try {
			VideoMetaReader reader = new VideoMetaReader();
			VideoInfo videoInfo = reader.getInfoSilent(null, absoluteMediaFilePath, null, null);
			// A null result from getInfoSilent also ends up in the catch block, so it yields 0.
			duration = videoInfo.getDuration();
		} catch (Exception e) {
			duration = 0;
		}

		return duration;
	}
}
