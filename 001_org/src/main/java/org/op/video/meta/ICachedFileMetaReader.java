package org.op.video.meta;

import org.op.video.job.Job;

/**
 * Cache lookup side; returning null from either method means "not cached" and triggers a real
 * read.
 */
public interface ICachedFileMetaReader {
	/**
	 * get thumbnail inclusive whether input file is image (true) or video (false)
	 * @param job
	 * @return
	 */
	public CachedTumbnail readMetaThumbnail(Job job);
	/**
	 * get cached meta text
	 * @return
	 */
	public String readMetaTxt(Job job);
}
