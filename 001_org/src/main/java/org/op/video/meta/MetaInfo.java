/*
 * A base class for per-type metadata summaries. Subclasses supply the type, video and audio text
 * parts.
 */
package org.op.video.meta;

import org.op.video.job.Job;

public abstract class MetaInfo {
	private final Job job;
	public MetaInfo (Job job) {
		this.job=job;
	}
	/**
	 * The result is the size, then ", " plus the type text if there is any, then ", " plus the
	 * file size. For non-images, " (V, A)" follows when the video text V is non-empty, and ", A"
	 * is left out when the audio text A is empty.
	 */
	public String getMetaInfo() {
		// general info
		String s=job.getOriginalSize().toString();

		// type specific meta string:
		String metastring = getMetaString();
		if (metastring.length()>0) metastring=", "+metastring;
		
		// generic fs info
		metastring+=", "+job.getInputFile().getFileSizeStr();
		
		// add video info
		if (!job.getInputFile().isImage()) {
			String metaVideo=getVideoMeta();
			String metaAudio=getAudioMeta();
			if (metaVideo.length()>0) {
				metastring+=" ("+metaVideo;
				if (metaAudio.length()>0) metastring+=", "+metaAudio;
				metastring+=")";
			}
		}
		return s+metastring;
	}
	public abstract String getVideoMeta ();
	public abstract String getAudioMeta ();
	public abstract String getMetaString();
}
