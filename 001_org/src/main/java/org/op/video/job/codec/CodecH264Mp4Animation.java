/*
 * Same H.264 MP4 output as its parent, only with the x264 animation tune and its own display name.
 */
package org.op.video.job.codec;

public class CodecH264Mp4Animation extends CodecH264Mp4 {

	@Override
	public String getDisplayName() {
		return "MP4 (H.264 - animation)";
	}

	@Override
	protected String getX264Tune() {
		return "animation";
	}
}
