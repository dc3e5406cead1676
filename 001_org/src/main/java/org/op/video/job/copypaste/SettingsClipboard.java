/*
 * Keeps a copy of chosen job settings so they can be pasted onto other jobs, with one clipboard
 * per named id. Copying first masks the choice for image sources and for missing source parts. It
 * then copies the selected settings into a dummy job from JobFactory. Pasting runs the same
 * field-by-field copy from that dummy into the target. The stored choice and dummy job are the
 * state shared by the two steps: a paste before any successful copy does nothing, and each new
 * copy replaces both.
 */
package org.op.video.job.copypaste;

import java.util.HashMap;

import org.op.tools.app.JavaApplication;
import org.op.video.filter.TextOverlay;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.OutputSettings;
import org.op.video.job.jobparts.JobPartRotate;
import org.op.video.job.jobparts.JobPartWatermark;
import org.op.video.job.jobparts.JobParts;

public class SettingsClipboard {
	public static String							ID_UI		= "ui";
	public static String							ID_UNDOREDO	= "undoredo";
	public static String							ID_PRESETS	= "presets";
	/**
	 * Clipboards live as long as the class; getInstance creates one per distinct id on first
	 * request and returns the same object afterwards, so every call with ID_UI shares one
	 * clipboard.
	 */
	private static HashMap<String, SettingsClipboard>	instances	= new HashMap<String, SettingsClipboard>();

	/**
	 * Synchronized so two threads asking for a new id cannot each create and store a separate
	 * clipboard.
	 */
	public static synchronized SettingsClipboard getInstance(String id) {
		if (instances.get(id) == null) {
			instances.put(id, new SettingsClipboard());
		}
		return instances.get(id);
	}

	/**
	 * The choice used by the last copy, reused unchanged by every paste.
	 */
	private SettingsCopyChoice	copyChoice	= new SettingsCopyChoice();
	/**
	 * Null until a copy succeeds and set back to null when a copy throws; hasCopy and
	 * pasteSettings test it.
	 */
	private Job					copiedJob	= null;

	private SettingsClipboard() {
		;
	}

	public void copySettings(Job srcJob, SettingsCopyChoice choice) {
		// The image flag comes from the source job's input file and drives the masking in the
		// five-argument overload.
		copySettings(srcJob.getJobParts(), srcJob.getOutputSettings(), srcJob, srcJob.getInputFile().isImage(), choice);
	}

	/**
	 * Copies each selected group from source to destination in three independent sections, each
	 * run only when both of its objects are non-null, so a null JobParts pair still lets output
	 * and interlace settings through.
	 */
	public void copySettings(JobParts src, JobParts dst, OutputSettings srcOut, OutputSettings dstOut, Job srcJob, Job dstJob, SettingsCopyChoice o) {
		if (src != null && dst != null) {
			JobParts jpSrc = src;
			JobParts jpDst = dst;
			SettingsCopyChoice opt = o;
			if (opt.colorLevels) {
				// Every color sub-option also copies the color part's enabled flag, so choosing
				// any one of them makes the destination's color stage match the source's on/off
				// state.
				jpDst.getColor().setEnabled(jpSrc.getColor().isEnabled());
				jpDst.getColor().setLevels(jpSrc.getColor().getLevelsLow(), jpSrc.getColor().getLevelsMid(), jpSrc.getColor().getLevelsHigh());
				jpDst.getColor().setBlackPoint(jpSrc.getColor().getBlackPoint());
				jpDst.getColor().setWhitePoint(jpSrc.getColor().getWhitePoint());
			}
			if (opt.colorExp) {
				jpDst.getColor().setEnabled(jpSrc.getColor().isEnabled());
				jpDst.getColor().setExposure(jpSrc.getColor().getExposure());
				jpDst.getColor().setShadowRecovery(jpSrc.getColor().getShadowRecovery());
				jpDst.getColor().setHighlightRecovery(jpSrc.getColor().getHighlightRecovery());
			}
			if (opt.colorSat) {
				jpDst.getColor().setEnabled(jpSrc.getColor().isEnabled());
				jpDst.getColor().setSaturation(jpSrc.getColor().getSaturation());
			}
			if (opt.colorVignette) {
				jpDst.getColor().setEnabled(jpSrc.getColor().isEnabled());
				jpDst.getColor().setVignette(jpSrc.getColor().getVignette());
			}
			if (opt.colorWb) {
				jpDst.getColor().setEnabled(jpSrc.getColor().isEnabled());
				jpDst.getColor().setTemp(jpSrc.getColor().getTemp());
				jpDst.getColor().setTint(jpSrc.getColor().getTint());
			}
			if (opt.colorShadHlCol) {
				jpDst.getColor().setEnabled(jpSrc.getColor().isEnabled());
				jpDst.getColor().setShadowColor(jpSrc.getColor().getShadowColor());
				jpDst.getColor().setShadowColorStrength(jpSrc.getColor().getShadowColorStrength());
				jpDst.getColor().setHighlightColor(jpSrc.getColor().getHighlightColor());
				jpDst.getColor().setHighlightColorStrength(jpSrc.getColor().getHighlightColorStrength());
			}
			if (opt.fisheye) {
				jpDst.getFisheye().setEnabled(jpSrc.getFisheye().isEnabled());
				jpDst.getFisheye().setCamera(jpSrc.getFisheye().getCamera());
				jpDst.getFisheye().setStrength(jpSrc.getFisheye().getStrength());
			}
			if (opt.noise) {
				jpDst.getNoise().setEnabled(jpSrc.getNoise().isEnabled());
				jpDst.getNoise().setStrength(jpSrc.getNoise().getStrength());
				jpDst.getNoise().setDenoiseDevice(jpSrc.getNoise().getDenoiseDevice());
				jpDst.getNoise().setMultiFrames(jpSrc.getNoise().isMultiFrames());
			}
			if (opt.rotCrop) {
				JobPartRotate rSrc = jpSrc.getRotateCrop();
				JobPartRotate rDst = jpDst.getRotateCrop();
				rDst.setEnabled(rSrc.isEnabled());
				rDst.setAngle(rSrc.getAngle());
				rDst.setCropRect(rSrc.getCropRect());
				rDst.setFlipH(rSrc.isFlipH());
				rDst.setFlipV(rSrc.isFlipV());
				rDst.setAspect(rSrc.getAspectW(), rSrc.getAspectH());
				rDst.setAspectRatioLocked(rSrc.isAspectRatioLocked());
			}
			if (opt.speed) {
				jpDst.getSpeed().setEnabled(jpSrc.getSpeed().isEnabled());
				jpDst.getSpeed().setSpeed(jpSrc.getSpeed().getSpeed());
			}
			if (opt.shake) {
				jpDst.getShake().setEnabled(jpSrc.getShake().isEnabled());
				jpDst.getShake().setAdaptiveCrop(jpSrc.getShake().isAdaptiveCrop());
				jpDst.getShake().setSensitivity(jpSrc.getShake().getSensitivity());
				jpDst.getShake().setSmoothNrFrames(jpSrc.getShake().getSmoothNrFrames());
			}
			if (opt.sharp) {
				jpDst.getSharpen().setEnabled(jpSrc.getSharpen().isEnabled());
				jpDst.getSharpen().setStrength(jpSrc.getSharpen().getStrength());
			}
			if (opt.flicker) {
				jpDst.getFlicker().setEnabled(jpSrc.getFlicker().isEnabled());
				jpDst.getFlicker().setWindow(jpSrc.getFlicker().getWindow());
				jpDst.getFlicker().setThreshold(jpSrc.getFlicker().getThreshold());
			}
			if (opt.effect) {
				jpDst.getEffect().setEnabled(jpSrc.getEffect().isEnabled());
				jpDst.getEffect().setEffectName(jpSrc.getEffect().getEffectName());
				jpDst.getEffect().setOpacity(jpSrc.getEffect().getOpacity());
				jpDst.getEffect().setBlendMode(jpSrc.getEffect().getBlendMode());
			}
			if (opt.watermark) {
				JobPartWatermark wSrc = jpSrc.getWatermark();
				JobPartWatermark wDst = jpDst.getWatermark();
				wDst.setEnabled(wSrc.isEnabled());
				wDst.setAlpha(wSrc.getAlpha());
				wDst.sethAlign(wSrc.gethAlign());
				wDst.setvAlign(wSrc.getvAlign());
				wDst.setSize(wSrc.getSize());
				wDst.setWatermarkId(wSrc.getWatermarkId());
			}
			if (opt.text) {
				jpDst.getText().setEnabled(jpSrc.getText().isEnabled());
				// Each source overlay is copied into a new TextOverlay and added to the
				// destination's list; nothing here clears that list first.
				for (TextOverlay textSrc : jpSrc.getText().getTextList()) {
					TextOverlay textDst = new TextOverlay(jpDst.job);
					textDst.copyFrom(textSrc);
					// On an image destination the copied overlay's range is forced to frames 0 to
					// 1, whatever range it had on the source.
					if (jpDst.job.getInputFile().isImage()) {
						textDst.setStartFrame(0);
						textDst.setEndFrame(1);
					}
					jpDst.getText().add(textDst);
				}
			}
			if (opt.roundedCorners) {
				jpDst.getRoundedCorners().setEnabled(jpSrc.getRoundedCorners().isEnabled());
				jpDst.getRoundedCorners().setRadius(jpSrc.getRoundedCorners().getRadius());
				jpDst.getRoundedCorners().setColor(jpSrc.getRoundedCorners().getColor());
			}
			if (opt.tiltShift) {
				jpDst.getTiltShift().setEnabled(jpSrc.getTiltShift().isEnabled());
				jpDst.getTiltShift().setX(jpSrc.getTiltShift().getX());
				jpDst.getTiltShift().setY(jpSrc.getTiltShift().getY());
				jpDst.getTiltShift().setSize(jpSrc.getTiltShift().getSize());
				jpDst.getTiltShift().setStrength(jpSrc.getTiltShift().getStrength());
				jpDst.getTiltShift().setAlpha(jpSrc.getTiltShift().getAlpha());
				jpDst.getTiltShift().setHiQuality(jpSrc.getTiltShift().isHiQuality());
				jpDst.getTiltShift().setZoom(jpSrc.getTiltShift().isZoom());
			}
		}

		if (srcOut != null && dstOut != null) {
			OutputSettings outSrc = srcOut;
			OutputSettings outDst = dstOut;
			SettingsCopyChoice opt = o;
			if (opt.outAudio) {
				outDst.setRemoveAudio(outSrc.isRemoveAudio());
			}
			if (opt.outVolume) {
				outDst.setAudioVolume(outSrc.getAudioVolume());
			}
			if (opt.outMusic) {
				outDst.setMusicStream(outSrc.getMusicStream());
			}
			if (opt.outFormat) {
				outDst.setOutCodec(outSrc.getOutCodec());
			}
			if (opt.outQuality) {
				outDst.setQuality(outSrc.getQuality());
			}
			// Frame rate travels with the speed option, and only when the source value is at least
			// 0.1; a source fps of 0, for instance, leaves the destination's fps as it was.
			if (opt.speed && outSrc.getOutFps() >= 0.1) {
				outDst.setOutFps(outSrc.getOutFps());
			}
			if (opt.outSize) {
				outDst.setOutSize(outSrc.getOutSize());
			}
			if (opt.metaArtist) {
				// As with color, each metadata option also copies the metadata enabled flag.
				outDst.getMeta().setEnabled(outSrc.getMeta().isEnabled());
				outDst.getMeta().setArtist(outSrc.getMeta().getArtist());
			}
			if (opt.metaTitle) {
				outDst.getMeta().setEnabled(outSrc.getMeta().isEnabled());
				outDst.getMeta().setTitle(outSrc.getMeta().getTitle());
			}
			if (opt.metaComment) {
				outDst.getMeta().setEnabled(outSrc.getMeta().isEnabled());
				outDst.getMeta().setComment(outSrc.getMeta().getComment());
			}
			if (opt.metaCopyright) {
				outDst.getMeta().setEnabled(outSrc.getMeta().isEnabled());
				outDst.getMeta().setCopyright(outSrc.getMeta().getCopyright());
			}
		}

		if (srcJob != null && dstJob != null) {
			Job jobSrc = srcJob;
			Job jobDst = dstJob;
			SettingsCopyChoice opt = o;
			if (opt.outInterlace) {
				jobDst.setInterlaced(jobSrc.isInterlaced());
			}
		}
	}

	public void copySettings(JobParts src, OutputSettings outSrc, Job jobSrc, boolean isImage, SettingsCopyChoice o) {
		try {
			// The caller's object itself is stored and changed here, so the caller sees the masked
			// flags afterwards.
			copyChoice = o;
			// For an image source, shake, speed, flicker, outAudio, outInterlace, outVolume and
			// outMusic are switched off; a choice with speed true and isImage true ends with speed
			// false.
			copyChoice.shake = copyChoice.shake && !isImage;
			copyChoice.speed = copyChoice.speed && !isImage;
			copyChoice.flicker = copyChoice.flicker && !isImage;
			copyChoice.outAudio = copyChoice.outAudio && !isImage;
			copyChoice.outInterlace = copyChoice.outInterlace && !isImage;
			copyChoice.outVolume = copyChoice.outVolume && !isImage;
			copyChoice.outMusic = copyChoice.outMusic && !isImage;

			// With no source job parts these flags are cleared so the stored choice does not later
			// paste groups the copy never took; flags not listed keep their value.
			if (src == null) {
				copyChoice.colorExp = false;
				copyChoice.colorLevels = false;
				copyChoice.colorSat = false;
				copyChoice.colorWb = false;
				copyChoice.fisheye = false;
				copyChoice.noise = false;
				copyChoice.flicker = false;
				copyChoice.shake = false;
				copyChoice.sharp = false;
				copyChoice.text = false;
				copyChoice.roundedCorners = false;
				copyChoice.tiltShift = false;
			}
			if (outSrc == null) {
				copyChoice.outAudio = false;
				copyChoice.outFormat = false;
				copyChoice.outInterlace = false;
				copyChoice.outQuality = false;
				copyChoice.outSize = false;
				copyChoice.outVolume = false;
				copyChoice.outMusic = false;
				copyChoice.metaArtist = false;
				copyChoice.metaTitle = false;
				copyChoice.metaComment = false;
				copyChoice.metaCopyright = false;
				;
			}
			// Interlace is read from the job object itself, so it is the only flag cleared when
			// the source job is missing.
			if (jobSrc == null) {
				copyChoice.outInterlace = false;
				;
			}

			// A fresh dummy job holds the copied values, replacing any earlier copy.
			copiedJob = JobFactory.getInstance().getJobDummy();
			// Marks the dummy as image or video to match the source, so later image checks on this
			// dummy see the source's kind.
			copiedJob.getInputFile().setIsImage(isImage);
			copySettings(src, copiedJob.getJobParts(), outSrc, copiedJob.getOutputSettings(), jobSrc, copiedJob, copyChoice);
		}
		catch (Exception er) {
			// Any failure is logged and leaves no copy, so hasCopy returns false and paste does
			// nothing; copyChoice keeps the masked flags.
			JavaApplication.log(er);
			copiedJob = null;
		}
	}

	public boolean hasCopy() {
		if (copiedJob != null) {
			return true;
		}
		return false;
	}

	// Paste

	public void pasteSettings(Job job) {
		pasteSettings(job.getJobParts(), job.getOutputSettings(), job);
	}

	public void pasteSettings(JobParts dst, OutputSettings outDst, Job dstJob) {
		if (copiedJob == null) {
			return;
		}
		// The dummy is the source for all three sections, so interlace comes from the value
		// captured into it at copy time.
		copySettings(copiedJob.getJobParts(), dst, copiedJob.getOutputSettings(), outDst, copiedJob, dstJob, copyChoice);
	}

}
