/*
 * Writes a single frame as a JPEG at the chosen quality. It then optionally copies EXIF data from
 * the job's input file and adds IPTC metadata from the output settings.
 */
package org.op.video.job.codec;

import java.io.File;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.video.job.Job;
import org.op.video.meta.FileIptcWriter;
import org.op.video.meta.SanselanWriter;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;

public class CodecJpg extends OutputCodecPhoto {

	private SanselanWriter sanselanWriter = new SanselanWriter();
	/**
	 * Package-visible switch; when false, EXIF is not copied from the input file.
	 */
	boolean exifCopyEnabled = true;
	boolean allowProgressive = true;

	@Override
	public boolean canChooseQuality() {
		return true;
	}

	/**
	 * @see org.op.video.job.codec.OutputCodecPhoto#doWrite(org.op.video.job.Job,
	 *      org.opencv.core.Mat, java.lang.String)
	 */
	@Override
	public void doWrite(final Job job, final Mat m, final String outFile) {
		// JPEG quality parameter
		MatOfInt params = new MatOfInt(1, getQuality(), 0);

		// The image must exist on disk before metadata can be copied into it, so writing comes
		// first.
		writeFile(m, outFile, params);

		File fileInput;
		File fileOutput;
		try {
			fileInput = new File(job.getInputFile().getReadFileName());
			fileOutput = new File(outFile);
			if (exifCopyEnabled) {
				sanselanWriter.copyExifMetadata(fileInput, fileOutput, true);
			}
			OutputMeta meta = job.getOutputSettings().getMeta();
			if (meta.isEnabled()) {
				if (meta.hasData()) {
					new FileIptcWriter().saveIptcMeta(fileOutput, meta);
				}
			}
		} catch (Exception e1) {
			// Metadata failures are only logged; the written JPEG stays in place.
			JavaApplication.log(e1);
		} finally {
			// Releases the native parameter buffer whether or not the metadata steps succeed.
			CvTools.release(params);
		}
	}

	@Override
	public String getDisplayName() {
		return "JPG";
	}

	@Override
	public String getFileExtension() {
		return "jpg";
	}
}
