/*
 * Turns a job's settings into XML text and back again. getXml walks the job, its job parts, each
 * cut section with its own job parts, and the output settings, emitting one element per value
 * through the open, openClose and close helpers of BaseXml. parseXml reads the same element names
 * and passes each value to the matching setter. The S_ constants hold the names both directions
 * share, which keeps the writer and the reader in step. When reading, most values fall back to the
 * current value of the object being filled. The replace flag decides whether the job's existing
 * cut sections and text overlays are cleared before the parsed ones are added.
 */
package org.op.video.job.copypaste;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.op.opencv.palette.ColorMap;
import org.op.opencv.profile.CameraLibrary;
import org.op.tools.app.JavaApplication;
import org.op.tools.misc.StringTools;
import org.op.tools.numbers.Rectangle4d;
import org.op.video.filter.FormattedText;
import org.op.video.filter.TextOverlay;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.OutputCodec;
import org.op.video.job.codec.OutputMeta;
import org.op.video.job.jobparts.JobPartAnimate;
import org.op.video.job.jobparts.JobPartColor;
import org.op.video.job.jobparts.JobPartColorMap;
import org.op.video.job.jobparts.JobPartEffect;
import org.op.video.job.jobparts.JobPartFisheye;
import org.op.video.job.jobparts.JobPartFlicker;
import org.op.video.job.jobparts.JobPartMaskedOverlay;
import org.op.video.job.jobparts.JobPartNoise;
import org.op.video.job.jobparts.JobPartRotate;
import org.op.video.job.jobparts.JobPartRoundedCorners;
import org.op.video.job.jobparts.JobPartShake;
import org.op.video.job.jobparts.JobPartSharpen;
import org.op.video.job.jobparts.JobPartSpeed;
import org.op.video.job.jobparts.JobPartText;
import org.op.video.job.jobparts.JobPartTiltShift;
import org.op.video.job.jobparts.JobPartWatermark;
import org.op.video.job.jobparts.JobParts;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes the settings of a job (interlacing, every job part, the cut sections with their own job
 * parts and the output settings) as XML and applies such XML to a job. Values missing in the XML
 * keep the job's current value. The output folder and an explicit output file are chosen at export
 * and are not part of the settings.
 */
public class JobXml extends BaseXml {

	/**
	 * Element names shared by the writer and the reader. Renaming one makes XML written earlier
	 * lose that value on reading, because a missing element falls back to the current value
	 * instead of failing.
	 */
	public static final String S_JOB			= "job";
	public static final String S_INTERLACED		= "interlaced";
	public static final String S_JOBPARTS		= "jobparts";
	public static final String S_CUTSECTIONS	= "cutsections";
	public static final String S_CUTSECTION		= "cutsection";
	public static final String S_OUTPUT			= "output";
	public static final String S_CODEC			= "codec";
	public static final String S_ENABLED		= "enabled";

	/**
	 * Builds the whole job element in a single pass. Each section is wrapped in the element name
	 * the reader later looks up with getChildNode, so the cut section elements must stay inside
	 * cutsections for parseXml to find them.
	 */
	public String getXml(Job job) {
		StringBuilder sb = new StringBuilder();
		sb.append(open(S_JOB));
		sb.append(openClose(S_INTERLACED, job.isInterlaced()));
		sb.append(getXml(job.getJobParts()));
		sb.append(open(S_CUTSECTIONS));
		// Each cut section gets its frame range, its flags and a full jobparts block of its own.
		// That block comes from the same private getXml(JobParts) used for the job, so
		// parseJobParts can read both.
		for (CutSection cs : job.getCutSections().getList()) {
			sb.append(open(S_CUTSECTION));
			sb.append(openClose("start", cs.getStartFrame()));
			sb.append(openClose("end", cs.getEndFrame()));
			sb.append(openClose(S_ENABLED, cs.isEnabled()));
			sb.append(openClose("mergeown", cs.isMergeOwnJobPartsWithJob()));
			sb.append(getXml(cs.getJobParts()));
			sb.append(close(S_CUTSECTION));
		}
		sb.append(close(S_CUTSECTIONS));
		// The public overload produces the output element. The job's XML and a caller that needs
		// only the output settings get the same markup.
		sb.append(getXml(job, job.getOutputSettings()));
		sb.append(close(S_JOB));
		return sb.toString();
	}

	/**
	 * The output settings as one element, without a leading text node, so that a wrapper's first
	 * child is this element.
	 */
	public String getXml(Job job, OutputSettings os) {
		StringBuilder sb = new StringBuilder();
		sb.append(open(S_OUTPUT));
		// Every codec in the list gets its own codec element. The reader treats the first
		// recognised codec as the main output codec and appends the rest, so the order of the list
		// matters.
		for (OutputCodec codec : os.getOutCodecs()) {
			sb.append(open(S_CODEC));
			sb.append(openClose("name", codec.getDisplayName()));
			sb.append(openClose("quality", codec.getQuality()));
			sb.append(close(S_CODEC));
		}
		sb.append(openClose("fps", os.getOutFps()));
		// The size is cast to int on writing. A width of 1280.6, for example, is stored as 1280
		// and read back as 1280.
		sb.append(openClose("width", (int) os.getOutSize().width));
		sb.append(openClose("height", (int) os.getOutSize().height));
		sb.append(openClose("imageduration", os.getImageOutputAsVideoDurationS()));
		sb.append(openClose("removeaudio", os.isRemoveAudio()));
		sb.append(openClose("sectionsindividually", os.isExportSectionsIndividually()));
		sb.append(openClose("volume", os.getAudioVolume()));
		sb.append(openClose("music", os.getMusicStream()));
		sb.append(openClose("loop", os.getLoopCount()));
		sb.append(openClose("finaldelay", os.getFinalDelayMs()));
		sb.append(openClose("bounce", os.isBounce()));
		// Meta data is always written. parseOutputSettings reads it back only into settings that
		// belong to a job.
		OutputMeta meta = os.getMeta();
		sb.append(open("meta"));
		sb.append(openClose(S_ENABLED, meta.isEnabled()));
		sb.append(openClose("title", meta.getTitle()));
		sb.append(openClose("artist", meta.getArtist()));
		sb.append(openClose("copyright", meta.getCopyright()));
		sb.append(openClose("comment", meta.getComment()));
		sb.append(close("meta"));
		sb.append(close(S_OUTPUT));
		return sb.toString();
	}

	/**
	 * Each job part gets one element holding its enabled flag plus its values. parseJobParts
	 * checks for each element separately, so leaving out a whole part here leaves that part
	 * untouched on reading.
	 */
	private String getXml(JobParts parts) {
		StringBuilder sb = new StringBuilder();
		sb.append(open(S_JOBPARTS));

		JobPartColor color = parts.getColor();
		sb.append(open("color"));
		sb.append(openClose(S_ENABLED, color.isEnabled()));
		sb.append(openClose("levelslow", color.getLevelsLow()));
		sb.append(openClose("levelsmid", color.getLevelsMid()));
		sb.append(openClose("levelshigh", color.getLevelsHigh()));
		sb.append(openClose("autolevels", color.isAutoLevelsRequested()));
		sb.append(openClose("saturation", color.getSaturation()));
		sb.append(openClose("exposure", color.getExposure()));
		sb.append(openClose("temp", color.getTemp()));
		sb.append(openClose("tint", color.getTint()));
		sb.append(openClose("shadowrecovery", color.getShadowRecovery()));
		sb.append(openClose("highlightrecovery", color.getHighlightRecovery()));
		sb.append(openClose("blackpoint", color.getBlackPoint()));
		sb.append(openClose("whitepoint", color.getWhitePoint()));
		sb.append(openClose("shadowcolor", color.getShadowColor()));
		sb.append(openClose("shadowcolorstrength", color.getShadowColorStrength()));
		sb.append(openClose("highlightcolor", color.getHighlightColor()));
		sb.append(openClose("highlightcolorstrength", color.getHighlightColorStrength()));
		sb.append(openClose("vignette", color.getVignette()));
		sb.append(close("color"));

		JobPartColorMap colorMap = parts.getColorMap();
		sb.append(open("colormap"));
		sb.append(openClose(S_ENABLED, colorMap.isEnabled()));
		sb.append(openClose("removeartifacts", colorMap.isRemoveJpegArtifacts()));
		sb.append(openClose("bgx", colorMap.getBgPixelCoordX()));
		sb.append(openClose("bgy", colorMap.getBgPixelCoordY()));
		// The colour map is written as from/to string pairs. When toSerializable returns null, the
		// map element is left out entirely, and the reader then keeps the part's existing map.
		HashMap<String, String> map = ColorMap.toSerializable(colorMap.getColorMap());
		if (map != null) {
			sb.append(open("map"));
			for (String key : map.keySet()) {
				sb.append(open("entry"));
				sb.append(openClose("from", key));
				sb.append(openClose("to", map.get(key)));
				sb.append(close("entry"));
			}
			sb.append(close("map"));
		}
		sb.append(close("colormap"));

		JobPartEffect effect = parts.getEffect();
		sb.append(open("effect"));
		sb.append(openClose(S_ENABLED, effect.isEnabled()));
		// The name element is written only when an effect is set. On reading, a missing name
		// element sets the effect name back to null, so a stored "no effect" survives a round trip
		// and does not fall back to the current effect.
		if (effect.getEffectName() != null) {
			sb.append(openClose("name", effect.getEffectName()));
		}
		sb.append(openClose("opacity", effect.getOpacity()));
		sb.append(openClose("blendmode", effect.getBlendMode()));
		sb.append(close("effect"));

		JobPartFisheye fisheye = parts.getFisheye();
		sb.append(open("fisheye"));
		sb.append(openClose(S_ENABLED, fisheye.isEnabled()));
		// Only a chosen camera is written, by its display name. The reader looks it up again
		// through CameraLibrary, and without the element it keeps the current camera.
		if (fisheye.getCamera() != null) {
			sb.append(openClose("camera", fisheye.getCamera().getDisplayName()));
		}
		sb.append(openClose("strength", fisheye.getStrength()));
		sb.append(close("fisheye"));

		JobPartFlicker flicker = parts.getFlicker();
		sb.append(open("flicker"));
		sb.append(openClose(S_ENABLED, flicker.isEnabled()));
		sb.append(openClose("window", flicker.getWindow()));
		sb.append(openClose("threshold", flicker.getThreshold()));
		sb.append(close("flicker"));

		JobPartMaskedOverlay overlay = parts.getMaskedOverlay();
		sb.append(open("maskedoverlay"));
		// the part's own flag, as isEnabled() also asks whether the app uses overlays
		sb.append(openClose(S_ENABLED, overlay.enabledProperty().get()));
		// Written as returned by the getter. The reader sets it back without a fallback to the
		// current file.
		sb.append(openClose("file", overlay.getOverlayFromFile()));
		sb.append(openClose("frame", overlay.getOverlayFromVideoFrameIndex()));
		sb.append(close("maskedoverlay"));

		JobPartNoise noise = parts.getNoise();
		sb.append(open("noise"));
		sb.append(openClose(S_ENABLED, noise.isEnabled()));
		sb.append(openClose("strength", noise.getStrength()));
		sb.append(openClose("multiframes", noise.isMultiFrames()));
		sb.append(openClose("device", noise.getDenoiseDevice()));
		sb.append(close("noise"));

		JobPartRotate rotate = parts.getRotateCrop();
		// The crop rectangle is fetched once, and its four fields become separate elements. The
		// reader can then fall back on each field on its own.
		Rectangle4d crop = rotate.getCropRect();
		sb.append(open("rotate"));
		sb.append(openClose(S_ENABLED, rotate.isEnabled()));
		sb.append(openClose("angle", rotate.getAngle()));
		sb.append(openClose("fliph", rotate.isFlipH()));
		sb.append(openClose("flipv", rotate.isFlipV()));
		sb.append(openClose("aspectw", rotate.getAspectW()));
		sb.append(openClose("aspecth", rotate.getAspectH()));
		sb.append(openClose("aspectlocked", rotate.isAspectRatioLocked()));
		sb.append(openClose("cropx", crop.x));
		sb.append(openClose("cropy", crop.y));
		sb.append(openClose("cropw", crop.w));
		sb.append(openClose("croph", crop.h));
		sb.append(close("rotate"));

		JobPartRoundedCorners corners = parts.getRoundedCorners();
		sb.append(open("roundedcorners"));
		sb.append(openClose(S_ENABLED, corners.isEnabled()));
		sb.append(openClose("radius", corners.getRadius()));
		sb.append(openClose("color", corners.getColor()));
		sb.append(close("roundedcorners"));

		JobPartShake shake = parts.getShake();
		sb.append(open("shake"));
		sb.append(openClose(S_ENABLED, shake.isEnabled()));
		sb.append(openClose("adaptivecrop", shake.isAdaptiveCrop()));
		sb.append(openClose("sensitivity", shake.getSensitivity()));
		sb.append(openClose("smoothframes", shake.getSmoothNrFrames()));
		sb.append(close("shake"));

		JobPartSharpen sharpen = parts.getSharpen();
		sb.append(open("sharpen"));
		sb.append(openClose(S_ENABLED, sharpen.isEnabled()));
		sb.append(openClose("strength", sharpen.getStrength()));
		sb.append(close("sharpen"));

		JobPartSpeed speed = parts.getSpeed();
		sb.append(open("speed"));
		sb.append(openClose(S_ENABLED, speed.isEnabled()));
		sb.append(openClose("speed", speed.getSpeed()));
		sb.append(close("speed"));

		JobPartText text = parts.getText();
		sb.append(open("text"));
		sb.append(openClose(S_ENABLED, text.isEnabled()));
		// Each text overlay becomes an overlay element with its frame range, its text and its
		// formatting. All overlays sit inside the text element, whose children the reader scans by
		// name.
		for (TextOverlay to : text.getTextList()) {
			FormattedText ft = to.getText();
			sb.append(open("overlay"));
			sb.append(openClose("start", to.getStartFrame()));
			sb.append(openClose("end", to.getEndFrame()));
			sb.append(openClose("text", ft.getText()));
			sb.append(openClose("color", ft.getColorText()));
			sb.append(openClose("strokecolor", ft.getColorStroke()));
			sb.append(openClose("stroke", ft.isStroke()));
			sb.append(openClose("font", ft.getFont()));
			sb.append(openClose("halign", ft.gethAlign()));
			sb.append(openClose("valign", ft.getvAlign()));
			sb.append(close("overlay"));
		}
		sb.append(close("text"));

		JobPartTiltShift tiltShift = parts.getTiltShift();
		sb.append(open("tiltshift"));
		sb.append(openClose(S_ENABLED, tiltShift.isEnabled()));
		sb.append(openClose("x", tiltShift.getX()));
		sb.append(openClose("y", tiltShift.getY()));
		sb.append(openClose("size", tiltShift.getSize()));
		sb.append(openClose("strength", tiltShift.getStrength()));
		sb.append(openClose("alpha", tiltShift.getAlpha()));
		sb.append(openClose("hiquality", tiltShift.isHiQuality()));
		sb.append(close("tiltshift"));

		JobPartWatermark watermark = parts.getWatermark();
		sb.append(open("watermark"));
		sb.append(openClose(S_ENABLED, watermark.isEnabled()));
		sb.append(openClose("alpha", watermark.getAlpha()));
		sb.append(openClose("size", watermark.getSize()));
		sb.append(openClose("halign", watermark.gethAlign()));
		sb.append(openClose("valign", watermark.getvAlign()));
		// The watermark is stored by its id, not by any image data. Reading it back only sets the
		// same id again.
		sb.append(openClose("id", watermark.getWatermarkId()));
		sb.append(close("watermark"));

		JobPartAnimate animate = parts.getAnimate();
		sb.append(open("animate"));
		sb.append(openClose(S_ENABLED, animate.isEnabled()));
		sb.append(openClose("preset", animate.getPresetName()));
		sb.append(openClose("extendcanvas", animate.isExtendCanvas()));
		sb.append(openClose("forwardbackward", animate.isForwardBackward()));
		sb.append(openClose("speed", animate.getSpeed()));
		sb.append(close("animate"));

		sb.append(close(S_JOBPARTS));
		return sb.toString();
	}

	/**
	 * Applies the settings in the XML to the job; bad XML is logged and leaves the job as it is.
	 *
	 * @param replace true to replace the job's cut sections and text overlays, false to add them
	 *            to those of a new job
	 */
	public void parseXml(Job job, String xml, boolean replace) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no DOCTYPE, so no external entities are resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// The whole string is parsed before any setter runs, so malformed XML throws here and
			// the catch below logs it while the job is still unchanged.
			Element root = dbf.newDocumentBuilder().parse(StringTools.getInputStream(xml)).getDocumentElement();

			// Interlacing keeps its current value when the element is absent.
			job.setInterlaced(getChildNodeValueBool(root, S_INTERLACED, job.isInterlaced()));
			Node parts = getChildNode(root, S_JOBPARTS);
			if (parts != null) {
				// replace is passed on, so when replacing, the job's own text overlays are cleared
				// before the parsed ones are added.
				parseJobParts(parts, job.getJobParts(), replace);
			}
			Node sections = getChildNode(root, S_CUTSECTIONS);
			if (sections != null) {
				// With replace false, the parsed sections are appended after the existing ones.
				// Two stored sections pasted into a job that holds one, for example, leave it with
				// three.
				if (replace) {
					job.getCutSections().clear();
				}
				NodeList list = sections.getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					Node n = list.item(i);
					// Only cutsection elements count. Whitespace text nodes and other children
					// between them fail the name check and are skipped.
					if (n.getNodeName().equals(S_CUTSECTION)) {
						// A new section supplies the fallbacks. Missing start and end elements
						// keep the new section's own frames, while enabled defaults to true and
						// mergeown to false, not to the values of any existing section.
						CutSection cs = new CutSection(job);
						cs.startFrameProperty().set(getChildNodeValueInt(n, "start", cs.getStartFrame()));
						cs.endFrameProperty().set(getChildNodeValueInt(n, "end", cs.getEndFrame()));
						cs.setEnabled(getChildNodeValueBool(n, S_ENABLED, true));
						cs.setMergeOwnJobPartsWithJob(getChildNodeValueBool(n, "mergeown", false));
						Node csParts = getChildNode(n, S_JOBPARTS);
						if (csParts != null) {
							// The section's job parts get the same replace flag. It decides
							// whether that section's text overlays are cleared before the parsed
							// ones are added.
							parseJobParts(csParts, cs.getJobParts(), replace);
						}
						// The section is added to the job only after all its values are filled in.
						job.getCutSections().add(cs);
					}
				}
			}
			// The output settings are applied last, after the job parts and the cut sections.
			Node output = getChildNode(root, S_OUTPUT);
			if (output != null) {
				parseOutputSettings(output, job.getOutputSettings());
			}
		}
		catch (Exception er) {
			// Any exception ends up here, including one thrown after some settings were already
			// applied. It is logged and not rethrown, so callers get no sign that the call failed.
			JavaApplication.log(er);
		}
	}

	/**
	 * Applies an output element; the meta data only where the settings belong to a job.
	 */
	public void parseOutputSettings(Node node, OutputSettings os) {
		// Reads the codec elements first, then the single-valued settings, then the music stream
		// and the meta data.
		NodeList list = node.getChildNodes();
		// first records whether a main codec has been taken yet. It flips only on a recognised
		// codec, so an unknown name ahead of it does not claim the main slot.
		boolean first = true;
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			OutputCodec codec;
			// A codec element whose name getCodec does not recognise yields null and is skipped,
			// thanks to the short-circuit. The stored quality is applied to the looked-up codec
			// before that codec is used, with the codec's own quality as the fallback.
			if (n.getNodeName().equals(S_CODEC) && (codec = OutputCodec.getCodec(getChildNodeValueString(n, "name"))) != null) {
				codec.setQuality(getChildNodeValueInt(n, "quality", codec.getQuality()));
				// The first recognised codec becomes the main output codec and also sets the
				// overall quality. Later ones are appended to getOutCodecs. Codecs A, B and C in
				// the XML, for example, give A as the main codec with B and C added after it.
				if (first) {
					os.setOutCodec(codec);
					os.setQuality(codec.getQuality());
					first = false;
				}
				else {
					// Nothing here removes codecs already in the list. Each call therefore adds to
					// whatever list the settings held before.
					os.getOutCodecs().add(codec);
				}
			}
		}
		// Each of the following values falls back to the settings' current value when its element
		// is missing.
		os.setOutFps(getChildNodeValueDouble(node, "fps", os.getOutFps()));
		// The fallback is the current size cast to int, matching the way getXml wrote it.
		os.getOutSize().width = getChildNodeValueInt(node, "width", (int) os.getOutSize().width);
		os.getOutSize().height = getChildNodeValueInt(node, "height", (int) os.getOutSize().height);
		os.setImageOutputAsVideoDurationS(getChildNodeValueDouble(node, "imageduration", os.getImageOutputAsVideoDurationS()));
		os.setRemoveAudio(getChildNodeValueBool(node, "removeaudio", os.isRemoveAudio()));
		os.setCutSectionsExportIndividually(getChildNodeValueBool(node, "sectionsindividually", os.isExportSectionsIndividually()));
		os.setAudioVolume(getChildNodeValueDouble(node, "volume", os.getAudioVolume()));
		os.setLoopCount(getChildNodeValueInt(node, "loop", os.getLoopCount()));
		os.setFinalDelayMs(getChildNodeValueInt(node, "finaldelay", os.getFinalDelayMs()));
		os.setBounce(getChildNodeValueBool(node, "bounce", os.isBounce()));
		// settings without a job can't report an unreadable music file, and have no meta data
		String music = getChildNodeValueString(node, "music");
		// With a job, the stored value is taken as it is. Without a job, it is taken only when it
		// names a readable file, and otherwise the current music stream stays.
		if (os.getJob() != null || new File(music).canRead()) {
			os.setMusicStream(music);
		}
		Node metaNode = getChildNode(node, "meta");
		if (os.getJob() != null && metaNode != null) {
			OutputMeta meta = os.getMeta();
			meta.setEnabled(getChildNodeValueBool(metaNode, S_ENABLED, meta.isEnabled()));
			meta.setTitle(getChildNodeValueString(metaNode, "title"));
			meta.setArtist(getChildNodeValueString(metaNode, "artist"));
			meta.setCopyright(getChildNodeValueString(metaNode, "copyright"));
			meta.setComment(getChildNodeValueString(metaNode, "comment"));
		}
	}

	/**
	 * Each block runs only when its element exists, so a part missing from the XML keeps all its
	 * settings. Within a block, most values fall back to the part's current value. The parts are
	 * the same objects the job or the cut section holds, so changes are made in place.
	 */
	private void parseJobParts(Node node, JobParts parts, boolean replace) {
		Node n;
		if ((n = getChildNode(node, "color")) != null) {
			JobPartColor color = parts.getColor();
			color.setEnabled(getChildNodeValueBool(n, S_ENABLED, color.isEnabled()));
			// The three levels are set together in one call. Each falls back on its own, so XML
			// holding only levelsmid changes just the mid level.
			color.setLevels(getChildNodeValueDouble(n, "levelslow", color.getLevelsLow()), getChildNodeValueDouble(n, "levelsmid", color.getLevelsMid()),
					getChildNodeValueDouble(n, "levelshigh", color.getLevelsHigh()));
			color.setAutoLevelsRequested(getChildNodeValueBool(n, "autolevels", color.isAutoLevelsRequested()));
			color.setSaturation(getChildNodeValueDouble(n, "saturation", color.getSaturation()));
			color.setExposure(getChildNodeValueDouble(n, "exposure", color.getExposure()));
			color.setTemp(getChildNodeValueInt(n, "temp", color.getTemp()));
			color.setTint(getChildNodeValueInt(n, "tint", color.getTint()));
			color.setShadowRecovery(getChildNodeValueInt(n, "shadowrecovery", color.getShadowRecovery()));
			color.setHighlightRecovery(getChildNodeValueInt(n, "highlightrecovery", color.getHighlightRecovery()));
			color.setBlackPoint(getChildNodeValueInt(n, "blackpoint", color.getBlackPoint()));
			color.setWhitePoint(getChildNodeValueInt(n, "whitepoint", color.getWhitePoint()));
			// Colours are read with getChildNodeValueColor, with the part's current colour as the
			// fallback.
			color.setShadowColor(getChildNodeValueColor(n, "shadowcolor", color.getShadowColor()));
			color.setShadowColorStrength(getChildNodeValueInt(n, "shadowcolorstrength", color.getShadowColorStrength()));
			color.setHighlightColor(getChildNodeValueColor(n, "highlightcolor", color.getHighlightColor()));
			color.setHighlightColorStrength(getChildNodeValueInt(n, "highlightcolorstrength", color.getHighlightColorStrength()));
			color.setVignette(getChildNodeValueInt(n, "vignette", color.getVignette()));
		}
		if ((n = getChildNode(node, "colormap")) != null) {
			JobPartColorMap colorMap = parts.getColorMap();
			colorMap.setEnabled(getChildNodeValueBool(n, S_ENABLED, colorMap.isEnabled()));
			colorMap.setRemoveJpegArtifacts(getChildNodeValueBool(n, "removeartifacts", colorMap.isRemoveJpegArtifacts()));
			// Both coordinates are set in one call, each with its own current value as the
			// fallback.
			colorMap.setBgPixelCoord(getChildNodeValueInt(n, "bgx", colorMap.getBgPixelCoordX()), getChildNodeValueInt(n, "bgy", colorMap.getBgPixelCoordY()));
			Node mapNode = getChildNode(n, "map");
			if (mapNode != null) {
				// A new map is built from the entry pairs and replaces the old one as a whole, not
				// merged into it. If two entries share a from key, the later one wins, because put
				// overwrites the earlier value.
				HashMap<String, String> map = new HashMap<String, String>();
				NodeList entries = mapNode.getChildNodes();
				for (int i = 0; i < entries.getLength(); i++) {
					if (entries.item(i).getNodeName().equals("entry")) {
						map.put(getChildNodeValueString(entries.item(i), "from"), getChildNodeValueString(entries.item(i), "to"));
					}
				}
				colorMap.setColorMap(ColorMap.fromSerializable(map));
			}
		}
		if ((n = getChildNode(node, "effect")) != null) {
			JobPartEffect effect = parts.getEffect();
			effect.setEnabled(getChildNodeValueBool(n, S_ENABLED, effect.isEnabled()));
			// The effect name is reset to null when its element is missing, unlike most values in
			// this method.
			effect.setEffectName(getChildNode(n, "name") != null ? getChildNodeValueString(n, "name") : null);
			effect.setOpacity(getChildNodeValueDouble(n, "opacity", effect.getOpacity()));
			effect.setBlendMode(getChildNodeValueInt(n, "blendmode", effect.getBlendMode()));
		}
		if ((n = getChildNode(node, "fisheye")) != null) {
			JobPartFisheye fisheye = parts.getFisheye();
			fisheye.setEnabled(getChildNodeValueBool(n, S_ENABLED, fisheye.isEnabled()));
			// The camera is looked up by display name only when its element exists. Otherwise the
			// current camera stays.
			if (getChildNode(n, "camera") != null) {
				fisheye.setCamera(CameraLibrary.getInstance().getCameraByDisplayName(getChildNodeValueString(n, "camera")));
			}
			fisheye.setStrength(getChildNodeValueDouble(n, "strength", fisheye.getStrength()));
		}
		if ((n = getChildNode(node, "flicker")) != null) {
			JobPartFlicker flicker = parts.getFlicker();
			flicker.setEnabled(getChildNodeValueBool(n, S_ENABLED, flicker.isEnabled()));
			flicker.setWindow(getChildNodeValueInt(n, "window", flicker.getWindow()));
			flicker.setThreshold(getChildNodeValueInt(n, "threshold", flicker.getThreshold()));
		}
		if ((n = getChildNode(node, "maskedoverlay")) != null) {
			JobPartMaskedOverlay overlay = parts.getMaskedOverlay();
			// The fallback reads the part's own flag, matching what the writer stored.
			overlay.setEnabled(getChildNodeValueBool(n, S_ENABLED, overlay.enabledProperty().get()));
			overlay.setOverlayFromFile(getChildNodeValueString(n, "file"));
			overlay.setOverlayFromVideoFrameIndex(getChildNodeValueInt(n, "frame", overlay.getOverlayFromVideoFrameIndex()));
		}
		if ((n = getChildNode(node, "noise")) != null) {
			JobPartNoise noise = parts.getNoise();
			noise.setEnabled(getChildNodeValueBool(n, S_ENABLED, noise.isEnabled()));
			noise.setStrength(getChildNodeValueDouble(n, "strength", noise.getStrength()));
			noise.setMultiFrames(getChildNodeValueBool(n, "multiframes", noise.isMultiFrames()));
			// The device string is applied without a fallback to the current device.
			noise.setDenoiseDevice(getChildNodeValueString(n, "device"), false);
		}
		if ((n = getChildNode(node, "rotate")) != null) {
			// in the order of JobPartRotate.copyTo, so the crop is adjusted to the locked aspect
			JobPartRotate rotate = parts.getRotateCrop();
			rotate.setAspect(getChildNodeValueInt(n, "aspectw", rotate.getAspectW()), getChildNodeValueInt(n, "aspecth", rotate.getAspectH()));
			rotate.setAspectRatioLocked(getChildNodeValueBool(n, "aspectlocked", rotate.isAspectRatioLocked()));
			// The current crop supplies a fallback for each of the four values separately. XML
			// holding only cropw, for example, keeps the current x, y and h.
			Rectangle4d crop = rotate.getCropRect();
			rotate.setCropRect(new Rectangle4d(getChildNodeValueDouble(n, "cropx", crop.x), getChildNodeValueDouble(n, "cropy", crop.y),
					getChildNodeValueDouble(n, "cropw", crop.w), getChildNodeValueDouble(n, "croph", crop.h)));
			rotate.setAngle(getChildNodeValueDouble(n, "angle", rotate.getAngle()));
			rotate.setEnabled(getChildNodeValueBool(n, S_ENABLED, rotate.isEnabled()));
			rotate.setFlipH(getChildNodeValueBool(n, "fliph", rotate.isFlipH()));
			rotate.setFlipV(getChildNodeValueBool(n, "flipv", rotate.isFlipV()));
		}
		if ((n = getChildNode(node, "roundedcorners")) != null) {
			JobPartRoundedCorners corners = parts.getRoundedCorners();
			corners.setEnabled(getChildNodeValueBool(n, S_ENABLED, corners.isEnabled()));
			corners.setRadius(getChildNodeValueDouble(n, "radius", corners.getRadius()));
			corners.setColor(getChildNodeValueColor(n, "color", corners.getColor()));
		}
		if ((n = getChildNode(node, "shake")) != null) {
			JobPartShake shake = parts.getShake();
			shake.setEnabled(getChildNodeValueBool(n, S_ENABLED, shake.isEnabled()));
			shake.setAdaptiveCrop(getChildNodeValueBool(n, "adaptivecrop", shake.isAdaptiveCrop()));
			shake.setSensitivity(getChildNodeValueDouble(n, "sensitivity", shake.getSensitivity()));
			shake.setSmoothNrFrames(getChildNodeValueDouble(n, "smoothframes", shake.getSmoothNrFrames()));
		}
		if ((n = getChildNode(node, "sharpen")) != null) {
			JobPartSharpen sharpen = parts.getSharpen();
			sharpen.setEnabled(getChildNodeValueBool(n, S_ENABLED, sharpen.isEnabled()));
			sharpen.setStrength(getChildNodeValueDouble(n, "strength", sharpen.getStrength()));
		}
		if ((n = getChildNode(node, "speed")) != null) {
			JobPartSpeed speed = parts.getSpeed();
			speed.setEnabled(getChildNodeValueBool(n, S_ENABLED, speed.isEnabled()));
			speed.setSpeed(getChildNodeValueDouble(n, "speed", speed.getSpeed()));
		}
		if ((n = getChildNode(node, "text")) != null) {
			JobPartText text = parts.getText();
			text.setEnabled(getChildNodeValueBool(n, S_ENABLED, text.isEnabled()));
			// Clearing happens only with replace. Otherwise the parsed overlays are added after
			// the existing ones.
			if (replace) {
				text.clear();
			}
			NodeList list = n.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node o = list.item(i);
				if (o.getNodeName().equals("overlay")) {
					// Each overlay starts from a new FormattedText tied to the parts' job. Its
					// colours, stroke and alignment therefore fall back to that new object's
					// defaults, not to those of any existing overlay.
					FormattedText ft = new FormattedText(parts.job, getChildNodeValueString(o, "text"));
					ft.setColorText(getChildNodeValueColor(o, "color", ft.getColorText()));
					ft.setColorStroke(getChildNodeValueColor(o, "strokecolor", ft.getColorStroke()));
					ft.setStroke(getChildNodeValueBool(o, "stroke", ft.isStroke()));
					// The font is set without a fallback to the FormattedText's current font.
					ft.setFont(getChildNodeValueFont(o, "font"));
					ft.sethAlign(getChildNodeValueInt(o, "halign", ft.gethAlign()));
					ft.setvAlign(getChildNodeValueInt(o, "valign", ft.getvAlign()));
					// A missing start or end frame defaults to 0 or 1.
					text.add(new TextOverlay(parts.job, ft, getChildNodeValueInt(o, "start", 0), getChildNodeValueInt(o, "end", 1)));
				}
			}
		}
		if ((n = getChildNode(node, "tiltshift")) != null) {
			JobPartTiltShift tiltShift = parts.getTiltShift();
			tiltShift.setEnabled(getChildNodeValueBool(n, S_ENABLED, tiltShift.isEnabled()));
			tiltShift.setX(getChildNodeValueDouble(n, "x", tiltShift.getX()));
			tiltShift.setY(getChildNodeValueDouble(n, "y", tiltShift.getY()));
			tiltShift.setSize(getChildNodeValueDouble(n, "size", tiltShift.getSize()));
			tiltShift.setStrength(getChildNodeValueDouble(n, "strength", tiltShift.getStrength()));
			tiltShift.setAlpha(getChildNodeValueDouble(n, "alpha", tiltShift.getAlpha()));
			tiltShift.setHiQuality(getChildNodeValueBool(n, "hiquality", tiltShift.isHiQuality()));
		}
		if ((n = getChildNode(node, "watermark")) != null) {
			JobPartWatermark watermark = parts.getWatermark();
			watermark.setEnabled(getChildNodeValueBool(n, S_ENABLED, watermark.isEnabled()));
			watermark.setAlpha(getChildNodeValueDouble(n, "alpha", watermark.getAlpha()));
			watermark.setSize(getChildNodeValueDouble(n, "size", watermark.getSize()));
			watermark.sethAlign(getChildNodeValueInt(n, "halign", watermark.gethAlign()));
			watermark.setvAlign(getChildNodeValueInt(n, "valign", watermark.getvAlign()));
			// The watermark is chosen by id, with the current id as the fallback.
			watermark.setWatermarkId(getChildNodeValueInt(n, "id", watermark.getWatermarkId()));
		}
		if ((n = getChildNode(node, "animate")) != null) {
			JobPartAnimate animate = parts.getAnimate();
			animate.setEnabled(getChildNodeValueBool(n, S_ENABLED, animate.isEnabled()));
			// The preset name is set directly, without a fallback to the current preset.
			animate.setPresetName(getChildNodeValueString(n, "preset"));
			animate.setExtendCanvas(getChildNodeValueBool(n, "extendcanvas", animate.isExtendCanvas()));
			animate.setForwardBackward(getChildNodeValueBool(n, "forwardbackward", animate.isForwardBackward()));
			animate.setSpeed(getChildNodeValueDouble(n, "speed", animate.getSpeed()));
		}
	}
}
