package org.op.video.processor.ffmpeg.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class VideoStreamInfoTest {

	@Test
	public void decoderFormatAndLowestFrameRate() {
		VideoStreamInfo info = new VideoStreamInfo();
		assertNull(info.getDecoderFormat());
		info.setDecoder("h264 (High) (avc1 / 0x31637661)");
		assertEquals("h264", info.getDecoderFormat());
		info.setDecoder("mpeg-4 (Simple)");
		assertEquals("mpeg4", info.getDecoderFormat());

		info.setFrameRate(30);
		info.setFrameRate(29.97);
		info.setFrameRate(60);
		assertEquals(29.97, info.getFrameRate(), 0);
	}
}
