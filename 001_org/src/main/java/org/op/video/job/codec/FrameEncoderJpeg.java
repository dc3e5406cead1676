/*
 * Encodes a frame to JPEG bytes in memory at a fixed high quality and reports mjpeg as the codec
 * name for those bytes.
 */
package org.op.video.job.codec;

import org.op.opencv.CvTools;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.imgcodecs.Imgcodecs;

public class FrameEncoderJpeg implements IFrameEncoder {

	@Override
	public byte[] getData(final Mat m) {
		byte[] buffer;
		final MatOfByte mob = new MatOfByte();
		// JPEG quality 99
		Imgcodecs.imencode(".jpg", m, mob, new MatOfInt(1, 99, 0));
		buffer = mob.toArray();
		// Released only after toArray has copied the bytes out.
		CvTools.release(mob);
		return buffer;
	}

	@Override
	public String getVCodec() {
		return "mjpeg";
	}
}
