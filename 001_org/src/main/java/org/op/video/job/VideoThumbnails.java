/*
 * Keeps up to 250 preview frames spread evenly over a video's duration. Frames are added one by
 * one through addTn, which mirrors each to the static cache writer, or are pulled once from the
 * cache reader. Playback times map to thumbnail indices through that fixed count.
 */
package org.op.video.job;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.misc.StringTools;
import org.op.tools.numbers.MathTools;
import org.opencv.core.Mat;

public class VideoThumbnails {
	private final Job job;

	public final static int THUMB_WIDTH_VIDEO_PREVIEW_THUMBS = 128;
	private final List<Mat> thumbs = new ArrayList<>();
	private boolean finished = false;
	public static ICachedVideoThumbReader VT_CACHE_READER = null;
	public static ICachedVideoThumbWriter VT_CACHE_WRITER = null;
	private boolean thumbsLoaded = false;

	public VideoThumbnails(Job job) {
		this.job = job;
	}

	public void addTn(Mat mat) {
		thumbs.add(mat);
		if (VT_CACHE_WRITER != null) {
			VT_CACHE_WRITER.write(job, thumbs.size() - 1, mat);
		}
	}

	/**
	 * Gives 250 thumbnails per duration in seconds; a 100,000 ms video yields 2.5 per second.
	 */
	private double getThumbFps() {
		return (1000.0 * 250) / job.getVideoInfo().getDuration();
	}

	public String getFpsStr() {
		return StringTools.toString(getThumbFps(), 3);
	}

	public Mat getTn(long currentMs) {
		load();
		// For example, 40,000 ms into a 100,000 ms video gives index 100. Later times clamp to
		// 249, and null comes back while that index is not yet filled.
		int i = (int) (long) (((double) currentMs / job.getVideoInfo().getDuration()) * 250.0);
		i = MathTools.clamp(i, 0, 249);
		if (thumbs.size() > i) {
			return thumbs.get(i);
		}
		return null;
	}

	/**
	 * Returns the time of the next thumbnail: with 10 stored at 2.5 per second, frame 11 gives 4.4
	 * s.
	 */
	public String getVideoSeek() {
		int frame = thumbs.size();
		if (frame > 0) {
			frame++;
		}
		return StringTools.getMsToTimeString((long) ((frame / getThumbFps()) * 1000.0));
	}

	public boolean isRequired() {
		return !job.getInputFile().isImage() && !finished && thumbs.size() < 250;
	}

	public void load() {
		if (VT_CACHE_READER != null && !thumbsLoaded) {
			thumbsLoaded = true;
			thumbs.addAll(VT_CACHE_READER.read(job));
		}
	}

	public void setFinishedV(boolean finished) {
		this.finished = finished;
	}
}
