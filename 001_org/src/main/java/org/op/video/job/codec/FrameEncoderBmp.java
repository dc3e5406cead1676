/*
 * Encodes a frame to BMP bytes in memory and reports bmp as the codec name for those bytes.
 */
package org.op.video.job.codec;

import org.op.opencv.CvTools;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

public class FrameEncoderBmp implements IFrameEncoder {

	@Override
	public byte[] getData(final Mat m) {
		byte[] buffer;
		final MatOfByte mob = new MatOfByte();
		Imgcodecs.imencode(".bmp", m, mob);
		buffer = mob.toArray();
		// toArray has already copied the bytes into a Java array, so the native buffer can be
		// released before returning.
		CvTools.release(mob);
		return buffer;
	}

	@Override
	public String getVCodec() {
		return "bmp";
	}
}
