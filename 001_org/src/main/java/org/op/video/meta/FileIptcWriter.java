package org.op.video.meta;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.jpeg.iptc.IPTCConstants;
import org.apache.sanselan.formats.jpeg.iptc.IPTCRecord;
import org.apache.sanselan.formats.jpeg.iptc.IPTCType;
import org.apache.sanselan.formats.jpeg.iptc.JpegIptcRewriter;
import org.apache.sanselan.formats.jpeg.iptc.PhotoshopApp13Data;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.fieldtypes.FieldType;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.web.HtmlTools;
import org.op.video.job.codec.OutputMeta;

public class FileIptcWriter {

	/**
	 * Empty values add no record. Values longer than a positive maxSize are cut, e.g. a
	 * 40-character byline with limit 32 keeps its first 32 characters.
	 */
	private static void addRecord(List records, IPTCType type, String value, int maxSize) {
		if (value.length() > 0) {

			if (value.length() > maxSize && maxSize > 0) {
				value = value.substring(0, maxSize);
			}

			try {
				// Round-trips the text through Latin-1, so characters outside Latin-1 turn into "?".
				String iso = new String(value.getBytes("ISO-8859-1"), "ISO-8859-1");
				records.add(new IPTCRecord(type, iso));
			} catch (UnsupportedEncodingException e) {
				records.add(new IPTCRecord(type, value));
			}
		}
	}

	/**
	 * Builds a temp name from the base name, the current millis and the extension inside
	 * java.io.tmpdir. It returns null on failure, which makes saveIptcMeta stop.
	 */
	private static File copyToTempFile(File originalFile) {
		try {
			String tempdir = System.getProperty("java.io.tmpdir");
			String name = FileTools.getFileName(originalFile.getName());

			String tempFilename = tempdir + "/" + name + System.currentTimeMillis() + "." + FileTools.getExtension(name);

			File tempFile = new File(tempFilename);
			FileTools.copyFile(originalFile, tempFile);

			return tempFile;
		} catch (Exception e) {
			JavaApplication.log(e);
			return null;
		}
	}

	/**
	 * Null and the literal text "null" in any case become ""; other values are trimmed.
	 */
	private static String trimValue(String in) {
		return (in != null && !in.equalsIgnoreCase("null")) ? in.trim() : "";
	}

	/**
	 * Existing EXIF data is kept when it can be read. A read failure or non-JPEG metadata starts
	 * an empty output set instead.
	 */
	private static File writeExifMeta(OutputMeta outputMeta, File originalFile) {

		try {

			TiffOutputSet set = null;

			try {
				// Get Exif-Data
				JpegImageMetadata jpegMeta = (JpegImageMetadata) Sanselan.getMetadata(originalFile);
				set = jpegMeta.getExif().getOutputSet();
			} catch (Exception e) {
				set = new TiffOutputSet();
			}

			TiffOutputDirectory dir = set.getOrCreateExifDirectory();

			// Only non-empty fields are written, so tags for the others keep whatever the file
			// already had.
			if (outputMeta.getArtist() != null && outputMeta.getArtist().length() > 0) {
				setAsciiField(set, dir, ExifTagConstants.EXIF_TAG_ARTIST, trimValue(outputMeta.getArtist()));
			}

			if (outputMeta.getCopyright() != null && outputMeta.getCopyright().length() > 0) {
				setAsciiField(set, dir, ExifTagConstants.EXIF_TAG_COPYRIGHT, trimValue(outputMeta.getCopyright()));
			}

			if (outputMeta.getComment() != null && outputMeta.getComment().length() > 0) {
				setAsciiField(set, dir, ExifTagConstants.EXIF_TAG_IMAGE_DESCRIPTION, trimValue(outputMeta.getComment()));
			}

			// The rewritten image goes into a sibling ".tmp" file and then replaces originalFile
			// through the renames below.
			File newFile = new File(originalFile.getAbsoluteFile() + ".tmp");

			OutputStream stream = new BufferedOutputStream(new FileOutputStream(newFile));

			new ExifRewriter().updateExifMetadataLossless(originalFile, stream, set);

			// The original is kept under a backup name until the ".tmp" file has taken its name;
			// if that rename fails, the backup gets the original name back.
			File backup = new File(originalFile.getAbsolutePath() + "__ren");
			if (originalFile.renameTo(backup)) {
				if (newFile.renameTo(originalFile)) backup.delete(); else backup.renameTo(originalFile);
			}

			return new File(originalFile.getAbsolutePath());

		} catch (Exception e) {

			JavaApplication.log(e);

			try {
				FileTools.copyFile(originalFile.getAbsolutePath(), originalFile.getAbsolutePath());
			} catch (IOException e1) {
				JavaApplication.log(e);
			}

			// On failure the same path is returned, so the IPTC step still runs on the file as it
			// was.
			return originalFile;
		}
	}

	private static File writeIptcMeta(OutputMeta outputMeta, File finalFile, File tempFile) throws FileNotFoundException, ImageReadException, IOException,
			ImageWriteException {

		PhotoshopApp13Data dat;

		try {
			JpegImageMetadata jpegMetadata = (JpegImageMetadata) Sanselan.getMetadata(tempFile);
			dat = jpegMetadata.getPhotoshop().photoshopApp13Data;
		} catch (Exception e) {
			// A file without Photoshop data starts from empty record and block lists.
			dat = new PhotoshopApp13Data(new ArrayList<IPTCRecord>(), new ArrayList<Object>());
		}

		List otherItems = dat.getRawBlocks();
		List records = dat.getRecords();

		addRecord(records, IPTCConstants.IPTC_TYPE_CAPTION_ABSTRACT, trimValue(outputMeta.getComment()), 2000);
		String title = HtmlTools.fixHtml(trimValue(outputMeta.getTitle()));
		addRecord(records, IPTCConstants.IPTC_TYPE_HEADLINE, title, 256);
		addRecord(records, IPTCConstants.IPTC_TYPE_OBJECT_NAME, title, 256);
		addRecord(records, IPTCConstants.IPTC_TYPE_BYLINE, trimValue(outputMeta.getArtist()), 32);
		addRecord(records, IPTCConstants.IPTC_TYPE_COPYRIGHT_NOTICE, trimValue(outputMeta.getCopyright()), 128);

		PhotoshopApp13Data dat2 = new PhotoshopApp13Data(records, otherItems);

		try {
			OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(finalFile));
			// Reads tempFile and writes the result over finalFile, which is the original path.
			new JpegIptcRewriter().writeIPTC(tempFile, outputStream, dat2);

			return finalFile;
		} catch (Exception e) {

			// If the IPTC write fails, the temp file with its EXIF changes is still copied to the
			// final path.
			FileTools.copyFile(tempFile, finalFile);

			return finalFile;
		}

	}

	/**
	 * EXIF must be written to the temp copy before the IPTC step, because writeIptcMeta reads
	 * tempFile as its source.
	 */
	public void saveIptcMeta(File originalFile, OutputMeta outputMeta) {

		try {

			File tempFile = copyToTempFile(originalFile);

			if (tempFile == null) {
				return;
			}

			tempFile = writeExifMeta(outputMeta, tempFile);
			writeIptcMeta(outputMeta, originalFile, tempFile);

			if (tempFile != null) {
				// A failed delete is only logged; the temp file is left behind.
				if (!tempFile.delete()) {
					JavaApplication.log("Could not delete temp file: " + tempFile.getAbsolutePath());
				}
			}

		} catch (Exception e) {
			JavaApplication.log(e);
		}
	}

	/**
	 * The value is encoded as ASCII in the set's byte order. Any existing field with the tag is
	 * removed before adding, so the tag appears once.
	 */
	private static void setAsciiField(TiffOutputSet set, TiffOutputDirectory dir, TagInfo comImageDescription, String value) throws ImageWriteException {
		FieldType fieldTypeAscii = TiffFieldTypeConstants.FIELD_TYPE_ASCII;

		byte[] byteArray = fieldTypeAscii.writeData(value, set.byteOrder);
		TiffOutputField field = new TiffOutputField(comImageDescription.tag, comImageDescription, fieldTypeAscii, byteArray.length, byteArray);
		dir.removeField(comImageDescription);

		dir.add(field);
	}

}
