/*
 * Reads EXIF values from an image file with Sanselan, loading the metadata once in the
 * constructor. Each read method looks up one tag and returns a default on any failure. When the
 * metadata is absent or not JPEG metadata, getJpegMetadata returns null, and the resulting
 * exception is caught the same way. getExifData gathers all reads into one ExifData.
 */
package org.op.video.meta;

import java.io.File;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;

public class ExifReader {

	private File file;

	private IImageMetadata metadata;

	public ExifReader(File imagefile) {
		// Rejects null and anything that is not a regular file, such as a directory or missing
		// path.
		if (imagefile == null || !imagefile.isFile()) {
			throw new IllegalArgumentException("Can't set file for read exif data");
		}

		file = imagefile;

		// If reading fails, metadata stays null, and every read later returns its default.
		try {
			metadata = Sanselan.getMetadata(getImage());
		} catch (Exception e) {

		}

	}

	private double readAperture() {
		double ret = -1;

		try {
			// An absent tag or non-JPEG metadata throws, and the -1 default is kept.
			ret = getJpegMetadata().findEXIFValue(ExifTagConstants.EXIF_TAG_FNUMBER).getDoubleValue();
		} catch (Exception e) {

		}

		return ret;
	}

	public ExifData getExifData() {
		ExifData ret = new ExifData();

		ret.setHasJpegMeta(hasJpegMeta());

		ret.setAperture(readAperture());
		ret.setExposuretime(readExposureTime());
		ret.setFocal(readFocalLength());
		ret.setFocal35(readFocal35mm());

		ret.setHeight(readHeight());
		ret.setWidth(readWidth());

		ret.setIso(readIso());

		ret.setMaker(readMaker());
		ret.setModel(readModel());

		return ret;
	}

	private double readExposureTime() {
		double ret = -1;

		try {
			ret = getJpegMetadata().findEXIFValue(ExifTagConstants.EXIF_TAG_EXPOSURE_TIME).getDoubleValue();
		} catch (Exception e) {

		}

		return ret;
	}

	private double readFocalLength() {
		double ret = -1;

		try {
			ret = getJpegMetadata().findEXIFValue(ExifTagConstants.EXIF_TAG_FOCAL_LENGTH).getDoubleValue();
		} catch (Exception e) {

		}

		return ret;
	}

	private double readFocal35mm() {
		double ret = -1;

		try {
			ret = getJpegMetadata().findEXIFValue(ExifTagConstants.EXIF_TAG_FOCAL_LENGTH_IN_35MM_FORMAT).getDoubleValue();
		} catch (Exception e) {

		}

		return ret;
	}

	private int readHeight() {
		// Width and height default to 0 here, unlike the -1 used for other numeric fields, so
		// missing dimensions reach ExifData as 0.
		int ret = 0;

		try {
			ret = getJpegMetadata().findEXIFValue(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH).getIntValue();
		} catch (Exception e) {

		}

		return ret;
	}

	public File getImage() {
		return file;
	}

	private int readIso() {
		int ret = -1;

		try {
			ret = getJpegMetadata().findEXIFValue(ExifTagConstants.EXIF_TAG_ISO).getIntValue();
		} catch (Exception e) {

		}

		return ret;
	}

	/**
	 * Null for missing or non-JPEG metadata; callers rely on the catch blocks for that case.
	 */
	private JpegImageMetadata getJpegMetadata() {
		if (metadata instanceof JpegImageMetadata) {
			return (JpegImageMetadata) metadata;
		} else {
			return null;
		}
	}

	private String readMaker() {
		// Maker and model are empty when absent, as in ExifData.
		String ret = "";

		try {
			ret = getJpegMetadata().findEXIFValue(ExifTagConstants.EXIF_TAG_MAKE).getStringValue();
		} catch (Exception e) {

		}

		// The tag text is trimmed only when a value was read.
		if (ret != null) {
			ret = ret.trim();
		}

		return ret;
	}

	private String readModel() {
		String ret = "";

		try {
			ret = getJpegMetadata().findEXIFValue(ExifTagConstants.EXIF_TAG_MODEL).getStringValue();
		} catch (Exception e) {

		}

		if (ret != null) {
			ret = ret.trim();
		}

		return ret;
	}

	private int readWidth() {
		int ret = 0;

		try {
			ret = getJpegMetadata().findEXIFValue(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH).getIntValue();
		} catch (Exception e) {

		}

		return ret;
	}

	public boolean hasJpegMeta() {
		if (metadata != null && metadata instanceof JpegImageMetadata) {
			return true;
		} else {
			return false;
		}
	}

}
