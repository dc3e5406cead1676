/*
 * Holds the ordered cut sections of one job and answers frame and duration questions across the
 * enabled ones. getCutSectionJobs turns each enabled section into a clone of the job whose section
 * list holds only that section.
 */
package org.op.video.job;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.app.JavaApplication;
import org.op.tools.numbers.MathTools;

public class CutSections {

	private final List<CutSection> sections = new ArrayList<>();
	private final Job job;

	public CutSections(Job job) {
		this.job = job;
	}

	public void add(CutSection section) {
		if (section != null) {
			sections.add(section);
		}
	}

	public void addAll(CutSections sections) {
		for (CutSection section : sections.getList()) {
			add(section);
		}
	}

	public void clear() {
		sections.clear();
	}

	public CutSection get(int index) {
		return sections.get(index);
	}

	/**
	 * Numbering is 1-based and counts disabled sections too: with enabled, disabled, enabled
	 * sections the clones are suffixed _1 and _3. Each clone's list holds the very section object
	 * from this list.
	 */
	public List<Job> getCutSectionJobs() {
		List<Job> jobs = new ArrayList<>();
		int index = 1;
		for (CutSection section : getList()) {
			Job newJob;
			if (section.isEnabled()) {
				newJob = (Job) job.clone();
				newJob.additionalNamingInfo = JavaApplication.getLabel("csect") + "_" + index;

				newJob.getCutSections().getList().clear();
				newJob.getCutSections().getList().add(section);

				OutputSettings settings = job.getOutputSettings(); //Copy the output folder from the job to each section.
				newJob.getOutputSettings().setOutputFolder(settings.getOutputFolder());

				// Inherit explicit output file name if set:
				if (null == settings.getOutputFolder() && null != settings.getExplicitOutputFile()) {
					newJob.getOutputSettings().setExplicitOutputFile(settings.getExplicitOutputFile());
				}
				jobs.add(newJob);
			}
			index++;
		}
		return jobs;
	}

	/**
	 * Images add imageDurationS for each enabled section rather than each section's own image
	 * setting, e.g. 2.5 s adds 2500 ms; video sections add their own getDurationMs.
	 */
	public long getDurationMs(boolean includeSpeedChangeEffect, double imageDurationS) {
		long ms = 0;
		for (CutSection section : getList()) {
			if (section.isEnabled()) {
				if (!section.getJob().getInputFile().isImage()) {
					ms += section.getDurationMs(includeSpeedChangeEffect);
				} else { // Images count with the given image duration.
					double imagedurms = imageDurationS * 1000.0D;
					ms = (long)(ms + imagedurms);
				}
			}
		}
		return ms;
	}

	public CutSection getEnabledCutSectionAtFrameIndex(long index) {
		// Out-of-range indices are clamped first, e.g. 1000 on a 300-frame job becomes 299; the
		// first enabled section with start <= frame < end wins, else null.
		long frameIndex = MathTools.clamp(index, 0L, job.getFramesCount() - 1);
		for (CutSection cutSection : getList()) {
			if (cutSection != null && cutSection.isEnabled() && frameIndex >= cutSection.getStartFrame() && frameIndex < cutSection.getEndFrame()) {
				return cutSection;
			}
		}
		return null;
	}

	public int getFramesCount() {
		int frames = 0;
		for (CutSection section : getList()) {
			if (section.isEnabled()) {
				if (!section.getJob().getInputFile().isImage()) {
					frames += section.getDurationFrames();
				} else {
					double durs = section.getJob().getOutputSettings().getImageOutputAsVideoDurationS();
					double fps = section.getJob().getOutputSettings().getOutFps();
					// The compound assignment truncates the double to int, e.g. 2.5 s at 29.97 fps
					// adds 74.
					frames += durs * fps;
				}
			}
		}
		return frames;
	}

	public List<CutSection> getList() {
		return sections;
	}

	/**
	 * @return True if job has at least one enabled cut section which merges
	 * its own job parts with the job's parts.
	 */
	public boolean isChangeSpeedForAnyEnabledSection() {
		for (CutSection section : getList()) {
			if (section.isEnabled() && section.isMergeOwnJobPartsWithJob()) {
				return true;
			}
		}
		return false;
	}

	public boolean isFrameInActiveCutSection(int frame) {
		for (CutSection section : getList()) {
			// The end frame counts as inside here, unlike getEnabledCutSectionAtFrameIndex where
			// it is excluded.
			if (section.isEnabled() && section.getStartFrame() <= frame && section.getEndFrame() >= frame) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only a non-image job with no sections gets one full-length section; image jobs may stay
	 * empty.
	 */
	synchronized public void makeSureSectionsExist() {
		if (job != null) {
			if (!job.getInputFile().isImage()) {
				if (sections.size() == 0) {
					sections.add(new CutSection(job));
				}
			}
		}
	}

	public void remove(CutSection section) {
		sections.remove(section);
	}

	public int size() {
		return sections.size();
	}
}
