/*
 * A cache sink for the full-size thumbnail image and the metadata text.
 */
package org.op.video.meta;

import org.op.video.job.Job;
import org.opencv.core.Mat;

public interface ICachedFileMetaWriter {
	public void writeMetaThumbnail(Job job, Mat img);
	public void writeMetaTxt(Job job, String str);
}
