/*
 * Value holder for camera EXIF fields, where -1 marks an absent number and an empty string an
 * absent text, and it can format a short summary line. It is converted to and from XML through
 * ExifDataXml.
 */
package org.op.video.meta;

import org.op.tools.misc.StringTools;

public class ExifData {

	/**
	 * Returns null when the XML cannot be parsed.
	 */
	public static ExifData fromXml(String xml) {
		return new ExifDataXml().parseXml(xml);
	}

	/**
	 * -1 means "not known"; getMetaString skips any negative field.
	 */
	private double aperture = -1D;

	private double exposureTime = -1D;

	private double focal = -1D;

	private double focal35 = -1D;

	private int height = -1;

	private int iso = -1;

	private String maker = "";

	private String model = "";

	private int width = -1;

	private boolean hasJpegMeta = false;

	public double getAperture() {
		return aperture;
	}

	public double getExposuretime() {
		return exposureTime;
	}

	/**
	 * Times under one second become a fraction of the reciprocal rounded to 0 decimals, e.g. 0.004
	 * gives 1/0.004 = 250 and so "1/250". Longer times print with 2 decimals.
	 */
	public String getExposureTimeString(double originalTime) {
		if (originalTime < 1) {
			return "1/" + StringTools.toString(1 / originalTime, 0);
		} else {
			return StringTools.toString(originalTime, 2);
		}
	}

	public double getFocal() {
		return focal;
	}

	public double getFocal35() {
		return focal35;
	}

	public int getHeight() {
		return height;
	}

	public int getIso() {
		return iso;
	}

	public String getMaker() {
		return maker;
	}

	/**
	 * Uses focal35, not focal. With aperture 2.8, ISO 100, exposure 0.004 and focal35 50 it yields
	 * "f2.8, ISO100, 1/250s, 50mm"; fields with negative values are left out.
	 */
	public String getMetaString() {
		String ret = "";

		double aperture = getAperture();
		int iso = getIso();
		double exptime = getExposuretime();
		double focal = getFocal35();

		String delimiter = ", ";

		if (aperture >= 0) {
			ret += "f" + StringTools.toString(aperture, 1) + delimiter;
		}
		if (iso >= 0) {
			ret += "ISO" + iso + delimiter;
		}
		if (exptime >= 0) {
			ret += getExposureTimeString(exptime) + "s" + delimiter;
		}
		if (focal >= 0) {
			ret += StringTools.toString(focal, 0) + "mm";
		}

		if (ret.startsWith(delimiter + "")) {
			ret = ret.substring(2);
		}

		// Only the focal part has no delimiter, so a trailing ", " remains whenever focal35 is
		// missing. For example, "ISO100, " becomes "ISO100".
		if (ret.endsWith(delimiter + "")) {
			ret = ret.substring(0, ret.length() - 2);
		}

		return ret;
	}

	public String getModel() {
		return model;
	}

	public int getWidth() {
		return width;
	}

	public String getXml() {
		return new ExifDataXml().getXml(this);
	}

	public boolean hasJpegMeta() {
		return hasJpegMeta;
	}

	public void setAperture(double aperture) {
		this.aperture = aperture;
	}

	public void setExposuretime(double exposuretime) {
		exposureTime = exposuretime;
	}

	public void setFocal(double focal) {
		this.focal = focal;
	}

	public void setFocal35(double focal35) {
		this.focal35 = focal35;
	}

	public void setHasJpegMeta(boolean hasJpegMeta) {
		this.hasJpegMeta = hasJpegMeta;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setIso(int iso) {
		this.iso = iso;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
