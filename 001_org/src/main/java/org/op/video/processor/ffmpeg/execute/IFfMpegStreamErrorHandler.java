package org.op.video.processor.ffmpeg.execute;

public interface IFfMpegStreamErrorHandler {

	/**
	 * This value is the only error string passed to handleFfErr by FfmpegStreamProcessorError.
	 */
	String ERR_NOSEEK = "cannot seek";

	/**
	 * Notifies the implementing instance about the error string.
	 * The method is called in the notifying thread.
	 *
	 * @param errString {@link #ERR_NOSEEK}
	 */
	void handleFfErr(String errString);
}
