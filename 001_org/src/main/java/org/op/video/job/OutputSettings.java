/*
 * Holds the output configuration of one job: the codec list, frame rate, target size, audio and
 * music options, looping, output naming, and a record of the files and size actually written. Most
 * options are NpProperty values wired to the jobChange listener, so setting them marks the owning
 * job changed. The size, codec and quality setters call job.changed themselves, and only when the
 * value really differs. Size changes, and toggling the job's rotate/crop or shake part, reach the
 * obsSizeChanged observers. getOutputFiles turns the codec list and the job's input name into
 * target paths.
 */
package org.op.video.job;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.misc.StringTools;
import org.op.tools.numbers.MathTools;
import org.op.tools.observers.Delegs;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyDouble;
import org.op.tools.properties.NpPropertyInteger;
import org.op.tools.properties.NpPropertyListener;
import org.op.tools.properties.NpPropertyString;
import org.op.video.job.codec.OutputCodec;
import org.op.video.job.codec.OutputCodecVideo;
import org.op.video.job.codec.OutputMeta;
import org.op.video.job.jobparts.JobPartRotate;
import org.opencv.core.Size;

public class OutputSettings {
	public final static int LOOP_FOREVER = 0;
	public final static int LOOP_ONCE = -1;
	public final static int LOOP_MIN = 1;
	public final static int LOOP_MAX = 100;
	public final static int MINSIZE = 1;
	public final static int MAXSIZE = 10000;
	public static String DEFAULT_CODEC_PHOTO = "JPG";
	public static String DEFAULT_CODEC_VIDEO = "MP4 (H.264)";

	/**
	 * Order matters here. The codec goes first because setOutCodec may carry over the target's old
	 * quality, which the next line then replaces with the source quality. keepAspectRatio is
	 * copied before setOutSize so the resize follows the source's flag. If the target rejects the
	 * codec, for example a video codec for an image job without allowImageToVideo, the quality
	 * still lands on the target's existing codec.
	 */
	public static void copy(OutputSettings source, OutputSettings target) {
		target.setOutCodec(source.getOutCodec());
		target.getOutCodec().setQuality(source.getOutCodec().getQuality());
		target.setOutFps(source.getOutFps());
		target.setExplicitOutputFile(source.getExplicitOutputFile());
		target.setKeepAspectRatio(source.keepAspectRatio);
		target.setOutSize(source.getOutSize());
		target.setImageOutputAsVideoDurationS(source.getImageOutputAsVideoDurationS());
		target.setMusicStream(source.getMusicStream());
		target.setBounce(source.isBounce());
		target.setLoopCount(source.getLoopCount());
		target.setFinalDelayMs(source.getFinalDelayMs());
	}

	/**
	 * Runs every registered observer in list order; null entries are skipped.
	 */
	private void notifySizeObservers() {
		for (Delegs.VoidObserver o : obsSizeChanged) {
			Delegs.VoidObserver no = o;
			if (no != null) {
				no.invoke();
			}
		}
	}

	/**
	 * Declared ahead of the property fields below because fields initialize in textual order;
	 * declared later, those properties would receive a null listener. Each change to a wired
	 * property calls job.changed(false), and nothing happens when there is no job.
	 */
	protected final NpPropertyListener jobChange = new NpPropertyListener() {
		@Override
		public void invoke(NpProperty property, Object newValue) {
			if (getJob() != null) {
				getJob().changed(false);
			}
		}
	};
	public final List<Delegs.VoidObserver> obsSizeChanged = new ArrayList<>();
	/**
	 * Built with a null listener, so unlike most properties a change here does not mark the job
	 * changed.
	 */
	private final NpPropertyDouble imageOutputAsVideoDurationS = new NpPropertyDouble(null, 1.0);
	private final NpPropertyString outputFolder = new NpPropertyString(jobChange, "");
	/**
	 * Shared mutable instance: setOutSize and the width and height getters write into it in place,
	 * so anyone holding the result of getOutSize sees those updates.
	 */
	private final Size outSize = new Size(-1, -1); // -1 keeps original size
	/**
	 * Holds one codec after resetFormatAndQuality or setOutCodec, since both clear the list and
	 * add a single entry; most getters read only index 0.
	 */
	private final List<OutputCodec> outCodecs = new ArrayList<>();
	private final Job job;
	private final NpPropertyBoolean bounce = new NpPropertyBoolean(jobChange, false);
	/**
	 * Used as-is by getOutputFiles only while exactly one codec is present.
	 */
	private String explicitOutputFile = null;
	private final NpPropertyBoolean removeAudio = new NpPropertyBoolean(jobChange, false);
	private final NpPropertyBoolean exportSectionsIndividually = new NpPropertyBoolean(jobChange, true);
	private final NpPropertyDouble outFps = new NpPropertyDouble(jobChange, 0);
	private String outFileNameSuffix = null;
	private final OutputMeta outputMeta;
	private boolean keepAspectRatio = true;
	private final NpPropertyDouble audioVolume = new NpPropertyDouble(jobChange, 1.0);
	private final NpPropertyString musicStream = new NpPropertyString(jobChange, "");
	/**
	 * Maps a writer-chosen id to the path written; filled by setWrittenOutputFile and emptied by
	 * clearWrittenOutputData.
	 */
	private final ConcurrentHashMap<String, String> writtenOutputFiles = new ConcurrentHashMap<>();
	private final NpPropertyInteger loopCount = new NpPropertyInteger(jobChange, 1);
	private int finalDelayMs = 0;
	private OutputPostProcess postProcess = null;
	private Size writtenOutputSize = null;

	/**
	 * With a job, one observer is registered on the enabled state of both the rotate/crop and the
	 * shake parts and forwards to notifySizeObservers. resetFormatAndQuality runs last so the
	 * codec list starts with the photo or video default that matches the input.
	 */
	public OutputSettings(Job job) {
		this.job = job;
		if (this.job != null) {
			// act like size changed if cropping/rotation/shake changes
			Delegs.VoidObserver v = new Delegs.VoidObserver() {
				@Override
				public void invoke() {
					notifySizeObservers();
				}
			};
			this.job.getJobParts().getRotateCrop().obsEnabledChanged.add(v);
			this.job.getJobParts().getShake().obsEnabledChanged.add(v);
		}
		outputMeta = new OutputMeta(this.job);
		resetFormatAndQuality();
	}

	/**
	 * Afterwards getWrittenOutputSize falls back to the configured size again.
	 */
	public void clearWrittenOutputData() {
		getWrittenOutputFiles().clear();
		setWrittenOutputSize(null);
	}

	public double getAudioVolume() {
		return audioVolume.get();
	}

	/**
	 * If reading the job or its video info throws, the configured output FPS is returned instead.
	 */
	public double getEffectiveOutFps() {
		try {
			// output FPS setting when changing the speed, else the input FPS
			return job.isChangeSpeed(false) ? getOutFps() : job.getVideoInfo().getVideo().getFrameRate();
		} catch (Exception e) {
			return getOutFps();
		}
	}

	/**
	 * Asks only the first codec; an empty list makes ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	public long getExpectedOutputSize() {
		return outCodecs.get(0).getExpectedOutSize(this);
	}

	public String getExplicitOutputFile() {
		return explicitOutputFile;
	}

	public int getFinalDelayMs() {
		return finalDelayMs;
	}

	public double getImageOutputAsVideoDurationS() {
		return imageOutputAsVideoDurationS.get();
	}

	public Job getJob() {
		return job;
	}

	public int getLoopCount() {
		return loopCount.get();
	}

	public OutputMeta getMeta() {
		return outputMeta;
	}

	public String getMusicStream() {
		return musicStream.get();
	}

	/**
	 * Returns null rather than throwing when no codec is set.
	 */
	public OutputCodec getOutCodec() {
		try {
			return outCodecs.get(0);
		} catch (Exception e) {
		}
		return null;
	}

	public List<OutputCodec> getOutCodecs() {
		return outCodecs;
	}

	public double getOutFps() {
		return outFps.get();
	}

	/**
	 * A stored height of 0 or less, or above 10000, counts as unset and is replaced by the rounded
	 * original height, which is written back into the shared outSize. For example, -1 with a
	 * 1080-high source returns 1080 and leaves outSize.height at 1080. If the original size cannot
	 * be read, the raw value is returned.
	 */
	public int getOutHeight() {
		Size s = getOutSize();
		// to consider: "Disable" FFMPEG usage for the job in case of non-original
		// dimension
		if ((int) s.height <= 0 || (int) s.height > 10000) {
			try {
				s.height = (int) Math.round(job.getOriginalSize().height);
			} catch (Exception e) {
			}
		}
		return (int) s.height;
	}

	public String getOutputFile(boolean checkExists) {
		return getOutputFile(checkExists, outFileNameSuffix);
	}

	public String getOutputFile(boolean checkExists, String nSuffix) {
		return getOutputFiles(checkExists, nSuffix).get(0);
	}

	public List<String> getOutputFiles(boolean checkExists) {
		return getOutputFiles(checkExists, outFileNameSuffix);
	}

	/**
	 * With an explicit file and a single codec, the list holds just that path; otherwise it holds
	 * one path per codec, in codec order. Each name starts from the input file's name, takes
	 * nSuffix before the last dot, gets the codec's extension, and then gets the job's additional
	 * naming info appended after a space.
	 */
	public List<String> getOutputFiles(boolean checkExists, String nSuffix) {
		List<String> r = new ArrayList<>();
		if (explicitOutputFile != null && outCodecs.size() == 1) {
			r.add(explicitOutputFile);
		} else {
			for (OutputCodec outCodec : outCodecs) {
				String naming = new File(job.getInputFile().getFileName()).getName();
				if (nSuffix != null) {
					// With the suffix "_part" and a codec extension of mp4, clip.mov becomes
					// clip_part.mov here and clip_part.mp4 on the next step.
					naming = StringTools.replaceLast(naming, ".", nSuffix + ".");
				}
				naming = FileTools.replaceExtension(naming, outCodec.getFileExtension());
				if (job.getAdditionalNamingInfo().length() > 0) {
					naming = FileTools.appendToName(naming, " " + job.getAdditionalNamingInfo());
				}
				String dir = outputFolder.get();
				// An output folder that is empty, missing or not a directory falls back to the
				// input file's own directory.
				if (!new File(dir).exists() || !new File(dir).isDirectory()) {
					dir = FileTools.getPath(job.getInputFile().getReadFileName());
				}
				String e = new File(dir, naming).getAbsolutePath();
				if (checkExists) {
					e = FileTools.makeSureDoesNotExist(e);
				}
				r.add(e);
			}
		}
		return r;
	}

	public String getOutputFolder() {
		return outputFolder.get();
	}

	public Size getOutSize() {
		return outSize;
	}

	/**
	 * Works on a copy, so outSize itself is untouched. For codecs that require it, width is
	 * adjusted to a multiple of 8 and height to a multiple of 2 via MathTools.getAsMultipleOf.
	 * With no codec set, getOutCodec returns null and this throws a NullPointerException.
	 */
	public Size getOutSizeFixedForCodec() {
		Size s = getOutSize();
		int w = (int) s.width;
		int h = (int) s.height;
		Size size = new Size(w, h);
		if (getOutCodec().isSizeFixRequired()) {
			size.width = MathTools.getAsMultipleOf(w, 8);
			size.height = MathTools.getAsMultipleOf(h, 2);
		}
		return size;
	}

	/**
	 * Applies the same unset rule and write-back as getOutHeight, using the width.
	 */
	public int getOutWidth() {
		Size s = getOutSize();
		// to consider: "Disable" FFMPEG usage for the job in case of non-original
		// dimension
		if ((int) s.width <= 0 || (int) s.width > 10000) {
			try {
				s.width = (int) Math.round(job.getOriginalSize().width);
			} catch (Exception e) {
			}
		}
		return (int) s.width;
	}

	/**
	 * Falls back to 1 when no codec is present.
	 */
	public int getQuality() {
		try {
			return outCodecs.get(0).getQuality();
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Returns the first value the map yields. ConcurrentHashMap has no fixed iteration order, so
	 * with several entries which path comes back is not defined. An empty map gives an empty
	 * string.
	 */
	public String getWrittenOutputFile() {
		// to consider: return a anonymous wrapper for all values of the map?
		for (String v : writtenOutputFiles.values()) {
			return v;
		}
		return "";
	}

	public String getWrittenOutputFile(String id) {
		return writtenOutputFiles.get(id);
	}

	public ConcurrentHashMap<String, String> getWrittenOutputFiles() {
		return writtenOutputFiles;
	}

	/**
	 * Prefers the size recorded after writing; until one is recorded, this is the configured
	 * output size.
	 */
	public Size getWrittenOutputSize() {
		if (writtenOutputSize != null) {
			return writtenOutputSize;
		}
		return getOutSize();
	}

	/**
	 * Image inputs give false. Any exception, including a ClassCastException when the codec is not
	 * an OutputCodecVideo, also yields false.
	 */
	public boolean hasNonDecodableAudioAndCannotCopy() {
		try {
			boolean hasNonDecodableAudio = !job.getInputFile().isImage() && job.getVideoInfo().getAudio() != null && !job.getVideoInfo().getAudio().isDecodable();
			boolean canCopy = ((OutputCodecVideo) getOutCodec()).isNonDecodableAudioCopySupported();
			return hasNonDecodableAudio && !canCopy;
		} catch (Exception e) {
		}
		return false;
	}

	public NpPropertyDouble imageOutputAsVideoDurationSProperty() {
		return imageOutputAsVideoDurationS;
	}

	/**
	 * Image jobs keep whatever FPS is already set.
	 */
	final void applyDefaultOutFps() {
		// for videos, use the input FPS as output FPS
		if (!job.getInputFile().isImage()) {
			try {
				setOutFps(job.getFps());
			} catch (Exception e) {
				setOutFps(25.0); // fallback if the input FPS is not available
			}
		}
	}

	public boolean isBounce() {
		return bounce.get();
	}

	public boolean isExportSectionsIndividually() {
		return exportSectionsIndividually.get();
	}

	public boolean isMusicStreamFileReadable() {
		try {
			File file = new File(musicStream.get());
			return (file.exists() && file.isFile() && file.canRead());
		} catch (Exception e) {
		}
		return false;
	}

	public boolean isPhotoSwitchWidthAndHeight() {
		JobPartRotate part = job.getJobParts().getRotateCrop();
		return job.getInputFile().isImage() && part.isEnabled() && part.is90();
	}

	public boolean isRemoveAudio() {
		return removeAudio.get();
	}

	/**
	 * A stored dimension of 0 or less never counts as a resize. For example, with a 1920x1080
	 * source, 1920x-1 gives false and 1280x720 gives true.
	 */
	public boolean isResize() {
		// Output size is determined by props (0 or -1 -> input size from source)
		// -> return true if != properties
		Size size = getOutSize();
		int iw = (int) job.getOriginalSize().width;
		int ih = (int) job.getOriginalSize().height;
		int width = (int) size.width;
		int height = (int) size.height;
		return (width > 0 && width != iw) || (height > 0 && height != ih);
	}

	/**
	 * Counts only videos that report vertical and have an enabled 90-degree rotation; the photo
	 * variant above does not check orientation.
	 */
	public boolean isVideoSwitchWidthAndHeight() {
		JobPartRotate part = job.getJobParts().getRotateCrop();
		return !job.getInputFile().isImage() && job.isVertical() && part.isEnabled() && part.is90();
	}

	public NpPropertyDouble outFpsProperty() {
		return outFps;
	}

	public void postProcess() {
		if (postProcess != null) {
			postProcess.run();
		}
	}

	public NpPropertyBoolean removeAudioProperty() {
		return removeAudio;
	}

	/**
	 * Restores defaults in this order: codec, audio, music, size set to the original, then FPS,
	 * followed by a single job.changed(true). Bounce, loop count, output folder, explicit file and
	 * keepAspectRatio are left as they are.
	 */
	public void reset() {
		resetFormatAndQuality();
		removeAudio.set(false);
		audioVolume.set(1.0);
		musicStream.set("");
		setOutSize(job.getOriginalSize());
		applyDefaultOutFps();
		job.changed(true);
	}

	/**
	 * Replaces the list with one default codec: the photo default for image jobs, otherwise the
	 * video default, which also applies when there is no job. The previous quality is not kept.
	 */
	protected void resetFormatAndQuality() {
		outCodecs.clear();
		if (job != null && job.getInputFile().isImage()) {
			OutputCodec c = OutputCodec.getCodec(DEFAULT_CODEC_PHOTO);
			outCodecs.add(c);
		} else {
			OutputCodec c = OutputCodec.getCodec(DEFAULT_CODEC_VIDEO);
			outCodecs.add(c);
		}
	}

	public void setAudioVolume(double volume) {
		audioVolume.set(volume);
	}

	public void setBounce(boolean bounce) {
		this.bounce.set(bounce);
	}

	public void setCutSectionsExportIndividually(boolean singleOutputFiles) {
		exportSectionsIndividually.set(singleOutputFiles);
	}

	public void setExplicitOutputFile(String explicitOutputFile) {
		this.explicitOutputFile = explicitOutputFile;
	}

	public void setFinalDelayMs(int finalDelayMs) {
		this.finalDelayMs = finalDelayMs;
	}

	public void setImageOutputAsVideoDurationS(double imageOutputAsVideoDurationS) {
		this.imageOutputAsVideoDurationS.set(imageOutputAsVideoDurationS);
	}

	public void setKeepAspectRatio(boolean keepAspectRatio) {
		this.keepAspectRatio = keepAspectRatio;
	}

	/**
	 * 0 (forever) and -1 (once) pass unchanged; any other value is clamped to 1..100, so -5
	 * becomes 1 and 250 becomes 100.
	 */
	public void setLoopCount(int loopCount) {
		if (loopCount != 0 && loopCount != LOOP_ONCE) {
			loopCount = MathTools.clamp(loopCount, LOOP_MIN, LOOP_MAX);
		}
		this.loopCount.set(loopCount);
	}

	/**
	 * Null is stored as empty. A non-empty path that is not a readable regular file is logged and
	 * cleared.
	 */
	public void setMusicStream(String musicStream) {
		if (musicStream == null) {
			musicStream = "";
		}
		this.musicStream.set(musicStream);
		if (this.musicStream.get().length() > 0 && !isMusicStreamFileReadable()) {
			JavaApplication.log("Can't read music file: " + this.musicStream + " for job " + getJob().getInputFile().getReadFileName());
			this.musicStream.set("");
		}
	}

	/**
	 * Image jobs accept image codecs, or any codec when allowImageToVideo is set; other jobs
	 * accept only OutputCodecVideo. A rejected codec leaves the list untouched and returns false.
	 * An accepted codec is looked up again by display name, takes the previous quality when that
	 * was above 0, and becomes the only entry. The method returns true only when the new codec
	 * forced removeAudio on.
	 */
	public boolean setOutCodec(OutputCodec outCodec) {
		OutputCodec prev = null;
		if (outCodecs.size() > 0) {
			prev = outCodecs.get(0);
		}
		int quality = -1;
		String prevName = "";
		if (prev != null) {
			quality = prev.getQuality();
			prevName = prev.getDisplayName();
		}
		if (job != null && job.getInputFile().isImage()) {
			// supported image output for images
			if (outCodec.isImage() || job.allowImageToVideo) {
				outCodec = OutputCodec.getCodec(outCodec.getDisplayName());
			} else {
				return false;
			}
		} else {
			// supported video output only
			if (outCodec instanceof OutputCodecVideo) {
				outCodec = OutputCodec.getCodec(outCodec.getDisplayName());
			} else {
				return false;
			}
		}
		if (quality > 0) {
			outCodec.setQuality(quality);
		}
		outCodecs.clear();
		outCodecs.add(outCodec);
		if (job != null) {
			// ja, da muss ich noch bessere vergleichslogik machen...
			if (!outCodec.getDisplayName().equals(prevName)) {
				job.changed(false);
			}
		}
		if (hasNonDecodableAudioAndCannotCopy() && !isRemoveAudio()) {
			setRemoveAudio(true);
			return true;
		}
		return false;
	}

	public void setOutFileNameSuffix(String outFileNameSuffix) {
		this.outFileNameSuffix = outFileNameSuffix;
	}

	public void setOutFps(double outFps) {
		this.outFps.set(outFps);
	}

	public void setOutputFolder(String outputFolder) {
		this.outputFolder.set(outputFolder);
	}

	public void setOutSize(int width, int height) {
		setOutSize(new Size(width, height));
	}

	/**
	 * Null, or a dimension below 1, is ignored. Without a job, both values are copied unchanged.
	 * With keepAspectRatio, only the dimension that differs from the current one is taken, and the
	 * other is derived from the original aspect, or from the rotate part's adjusted aspect when
	 * rotation is enabled. Width wins if both differ.
	 */
	public void setOutSize(Size size) {
		if (size == null || size.width < 1 || size.height < 1) {
			return;
		}
		if (job != null) {
			double oh = getOutSize().height;
			double ow = getOutSize().width;
			Size newSize = size;

			OutputSettings os = this;
			JobPartRotate rotate = job.getJobParts().getRotateCrop();
			Size outSize = os.getOutSize();
			if (os.keepAspectRatio && os.job != null && os.job.getOriginalSize() != null) {
				double og = os.job.getOriginalAspectRatio();
				if (rotate.isEnabled()) {
					og = rotate.getAdjustedAspect();
				}
				// For example, an aspect of 16/9 with a new width of 1280 gives a height of
				// (int)(1280 / 1.777…) = 720. If neither dimension differs, the size stays as it
				// is.
				if ((int) outSize.width != (int) newSize.width) {
					outSize.width = (int) newSize.width;
					outSize.height = (int) (outSize.width / og);
				} else if ((int) outSize.height != (int) newSize.height) {
					outSize.height = (int) newSize.height;
					outSize.width = (int) (outSize.height * og);
				}
			} else {
				outSize.width = (int) newSize.width;
				outSize.height = (int) newSize.height;
			}
			// Clamping to 1..10000 happens after the derivation, so an extreme aspect can push one
			// side to a bound.
			outSize.width = MathTools.clamp(outSize.width, MINSIZE, MAXSIZE);
			outSize.height = MathTools.clamp(outSize.height, MINSIZE, MAXSIZE);

			// Observers fire on every accepted call, but the job is marked changed only when the
			// width or height actually moved.
			os.notifySizeObservers();
			Size sizeNew = getOutSize();
			if (job != null && (oh != sizeNew.height || ow != sizeNew.width)) {
				job.changed(false);
			}
		} else {
			getOutSize().width = size.width;
			getOutSize().height = size.height;
		}
	}

	public void setPostProcess(OutputPostProcess postProcess) {
		this.postProcess = postProcess;
	}

	/**
	 * Applies to every codec; the job is marked changed once, and only if at least one codec had a
	 * different quality.
	 */
	public void setQuality(int quality) {
		boolean modified = false;
		for (OutputCodec c : outCodecs) {
			OutputCodec n = c;
			if (n.getQuality() != quality) {
				modified = true;
				n.setQuality(quality);
			}
		}
		if (job != null && modified) {
			job.changed(false);
		}
	}

	/**
	 * For videos only, tries qualities 1 to 100 and stops at the first whose expected output,
	 * times 1024, exceeds the input file size, rounding that quality down to a multiple of 5. A
	 * negative product from shift overflow also stops the loop, without rounding. The result is
	 * clamped to 20..95: stopping at 37 gives 35, stopping at 3 gives 0 and then 20, and never
	 * stopping gives 95. An exception is logged and leaves the last quality tried in place.
	 */
	public void setQualityToMatchInputSize() {
		if (!job.getInputFile().isImage()) {
			try {
				int q = 0;
				long inSize = job.getInputFile().getFileSize();
				for (int i = 1; i <= 100; i++) {
					q = i;
					setQuality(q);
					long e = outCodecs.get(0).getExpectedOutSize(this);
					e = e << 10; // scale up by 1024
					if (e < 0) {
						break;
					}
					if (e > inSize) {
						q = (q / 5) * 5;
						break;
					}
				}
				q = MathTools.clamp(q, 20, 95);
				setQuality(q);
			} catch (Exception e) {
				JavaApplication.log(e);
			}
		}
	}

	public void setRemoveAudio(boolean removeAudio) {
		this.removeAudio.set(removeAudio);
	}

	public void setWrittenOutputFile(String id, String path) {
		writtenOutputFiles.put(id, path);
	}

	public void setWrittenOutputSize(Size outSize) {
		writtenOutputSize = outSize;
	}

	/**
	 * Lists the output paths without the existence check, followed by the first codec's quality.
	 */
	@Override
	public String toString() {
		return getOutputFiles(false) + ", q=" + getQuality();
	}
}
