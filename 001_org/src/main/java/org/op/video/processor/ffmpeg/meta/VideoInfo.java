/*
 * Holds container-level metadata for a job, the format and the duration in milliseconds, along
 * with optional audio and video stream details. It formats these into the display strings that the
 * MetaInfo base requests. The audio and video meta getters turn any failure into an empty result,
 * but getMetaString needs the video stream to be set.
 */
package org.op.video.processor.ffmpeg.meta;

import org.op.tools.misc.StringTools;
import org.op.video.job.Job;
import org.op.video.meta.MetaInfo;

public class VideoInfo extends MetaInfo {

	private String format = null;
	/**
	 * The value -1 means the duration has not been set; MediaFileAnalysis passes it on unchanged.
	 */
	private long duration = -1;

	private AudioStreamInfo audio = null;
	private VideoStreamInfo video = null;
	
	public VideoInfo(Job job) {
		super(job);
	}

	/**
	 * May return null.
	 *
	 * @return
	 */
	public AudioStreamInfo getAudio() {
		return audio;
	}

	@Override
	public String getAudioMeta() {
		String audioMeta = "";
		try {
			// A missing audio stream or an unparsable decoder throws here, and the catch turns
			// that into an empty result.
			String decoderFmt = getAudio().getDecoderFormat();
			audioMeta = decoderFmt.toUpperCase();
		} catch (Exception ex) {
			// no audio meta available
		}
		return audioMeta;
	}


	/**
	 *
	 * @return time in milliseconds
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @return the container format
	 */
	public String getFormat() {
		return format;
	}

	// duration, frame rate and bit rate of the video
	@Override
	public String getMetaString() {
		String s = "";
		// The cast applies before the division, so a value of 125000 ms becomes 125 whole seconds.
		s += StringTools.getSecToTimeString((int) duration / 1000) + ", ";
		// This requires setVideo to have been called; unlike getVideoMeta, a null here is not
		// caught.
		s += StringTools.toString(getVideo().getFrameRate(), 0) + "fps, ";
		s += getVideo().getBitRate() + "kbps";
		return s;
	}
	
	public VideoStreamInfo getVideo() {
		return video;
	}
	
	@Override
	public String getVideoMeta() {
		String videoMeta = "";
		try {
			String decoderFmt = getVideo().getDecoderFormat();
			videoMeta = decoderFmt.toUpperCase();
		} catch (Exception ex) {
			// no video meta available
		}
		return videoMeta;
	}

	/**
	 *
	 * @param audio
	 */
	public void setAudio(AudioStreamInfo audio) {
		this.audio = audio;
	}

	/**
	 *
	 * @param duration
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 *
	 * @param format
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 *
	 * @param video
	 */
	public void setVideo(VideoStreamInfo video) {
		this.video = video;
	}

	/**
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String rt;
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());
		sb.append(" (");
		sb.append("format=");
		sb.append(format);
		sb.append(", duration=");
		sb.append(duration);
		sb.append(", video=");
		// Nested stream objects print through their own toString, and a null stream appears as
		// "null".
		sb.append(video);
		sb.append(", audio=");
		sb.append(audio);

		sb.append(")");

		rt = sb.toString();
		return rt;
	}
	
}
