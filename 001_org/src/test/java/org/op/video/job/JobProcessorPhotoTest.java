/*
 * Exports a still image as JPEG and then as PNG, and checks that the input's EXIF and the artist
 * from the output settings reach the JPEG. A plain JPEG from ffmpeg gets a Make tag written
 * losslessly by Sanselan, and the job built from that file is scaled to 160x120. The same job is
 * then run a second time after switching the codec, writing beside the first file under the same
 * base name.
 */
package org.op.video.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.junit.Test;
import org.op.opencv.CvTools;
import org.op.video.VideoTestApp;
import org.op.video.job.codec.OutputCodec;
import org.op.video.meta.ExifReader;

public class JobProcessorPhotoTest {

	@Test
	public void exportJpgWithExifAndIptcAndPng() throws Exception {
		File dir = VideoTestApp.start();
		File plain = new File(VideoTestApp.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", new File(dir, "plain.jpg").getAbsolutePath()));
		File photo = new File(dir, "photo.jpg");
		TiffOutputSet exif = new TiffOutputSet();
		// The ASCII data is encoded in the output set's byte order, and its length is passed as
		// the field's count.
		byte[] make = TiffFieldTypeConstants.FIELD_TYPE_ASCII.writeData("TestMake", exif.byteOrder);
		exif.getOrCreateRootDirectory().add(new TiffOutputField(TiffConstants.TIFF_TAG_MAKE, TiffFieldTypeConstants.FIELD_TYPE_ASCII, make.length, make));
		try (OutputStream os = new FileOutputStream(photo)) {
			// Only the EXIF block is rewritten; the image data of plain.jpg goes to photo.jpg
			// unchanged.
			new ExifRewriter().updateExifMetadataLossless(plain, os, exif);
		}
		Job job = JobFactory.getInstance().getJob(photo.getAbsolutePath());
		job.getOutputSettings().getMeta().setEnabled(true);
		job.getOutputSettings().getMeta().setArtist("A. Tester");
		job.getOutputSettings().setOutSize(160, 120);
		File outDir = new File(dir, "out");
		outDir.mkdir();

		assertTrue(new JobProcessor(outDir.getAbsolutePath()).process(job, true));
		File jpg = new File(outDir, "photo.jpg");
		assertEquals(160, CvTools.loadImage(jpg.getAbsolutePath()).width());
		// Reading the Make tag back from the exported file shows that EXIF was carried from the
		// input to the output.
		assertEquals("TestMake", new ExifReader(jpg).getExifData().getMaker());
		assertTrue(Sanselan.getMetadata(jpg).toString().contains("A. Tester"));

		// Only the codec changes before the rerun, which writes photo.png; a height of 120 shows
		// the 160x120 out size still applies.
		job.getOutputSettings().setOutCodec(OutputCodec.getCodec(OutputCodec.OUT_FORMAT_PNG));
		assertTrue(new JobProcessor(outDir.getAbsolutePath()).process(job, true));
		assertEquals(120, CvTools.loadImage(new File(outDir, "photo.png").getAbsolutePath()).height());
	}
}
