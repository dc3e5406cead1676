/*
 * Writes a single frame as a PNG file through OpenCV at the highest compression level. PNG keeps
 * transparency, and neither quality nor metadata is offered.
 */
package org.op.video.job.codec;

import org.op.video.job.Job;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;

public class CodecPng extends OutputCodecPhoto {

	@Override
	public boolean canChooseQuality() {
		return false;
	}

	/**
	 * @see org.op.video.job.codec.OutputCodecPhoto#doWrite(org.op.video.job.Job,
	 *      org.opencv.core.Mat, java.lang.String)
	 */
	@Override
	public void doWrite(final Job job, final Mat m, final String outFile) {
		// PNG compression level 9
		MatOfInt params = new MatOfInt(16, 9, 0);
		writeFile(m, outFile, params);
	}

	@Override
	public String getDisplayName() {
		return "PNG";
	}

	@Override
	public String getFileExtension() {
		return "png";
	}

	@Override
	protected String[] getSupportedMeta() {
		// An empty list means no metadata fields apply to PNG output.
		return new String[] {};
	}

	@Override
	public boolean isSupportTransparency() {
		return true;
	}
}
