/*
 * Holds one boolean per group of job settings, telling a copy and paste which groups to carry
 * over; every flag starts false.
 */
package org.op.video.job.copypaste;

/**
 * SettingsCopyChoiceXml reads and writes every declared field by reflection as a boolean, so a
 * field added here must be a boolean to be saved, and its name becomes its XML tag.
 */
public class SettingsCopyChoice {
	// Settings
	public boolean fisheye			= false;
	public boolean sharp			= false;
	public boolean shake			= false;
	public boolean noise			= false;
	public boolean colorLevels		= false;
	public boolean colorExp			= false;
	public boolean colorSat			= false;
	public boolean colorShadHlCol	= false;
	public boolean colorWb			= false;
	public boolean rotCrop			= false;
	public boolean speed			= false;
	public boolean flicker			= false;
	public boolean effect			= false;
	public boolean outSize			= false;
	public boolean outFormat		= false;
	public boolean outQuality		= false;
	public boolean outAudio			= false;
	public boolean outInterlace		= false;
	public boolean metaArtist		= false;
	public boolean metaCopyright	= false;
	public boolean metaComment		= false;
	public boolean metaTitle		= false;
	public boolean colorVignette	= false;
	public boolean text				= false;
	public boolean outVolume		= false;
	public boolean outMusic			= false;
	public boolean roundedCorners	= false;
	public boolean watermark		= false;
	public boolean tiltShift		= false;

	/**
	 * Sets every flag to v, so setAll(true) selects all groups; a new flag must be added here too
	 * to be covered.
	 */
	public void setAll(boolean v) {
		fisheye = v;
		sharp = v;
		shake = v;
		noise = v;
		colorLevels = v;
		colorSat = v;
		colorWb = v;
		rotCrop = v;
		speed = v;
		flicker = v;
		outSize = v;
		outFormat = v;
		outQuality = v;
		outAudio = v;
		outInterlace = v;
		colorExp = v;
		effect = v;
		metaArtist = v;
		metaComment = v;
		metaCopyright = v;
		metaTitle = v;
		colorShadHlCol = v;
		colorVignette = v;
		text = v;
		outVolume = v;
		outMusic = v;
		roundedCorners = v;
		tiltShift = v;
		watermark = v;
	}
}
