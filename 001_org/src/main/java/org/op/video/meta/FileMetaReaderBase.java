package org.op.video.meta;

import org.op.video.job.Job;

/**
 * createThumbnail returns the full-size frame and may cache it; readInfo fills the job's metadata
 * and reports whether it succeeded.
 */
public abstract class FileMetaReaderBase {
	abstract boolean readInfo(Job job, ICachedFileMetaReader reader, ICachedFileMetaWriter writer);
	abstract CachedTumbnail createThumbnail(Job job, ICachedFileMetaWriter writer) throws Exception;
}
