/*
 * Renders a preview image of a preset applied to a clone of an image's job, leaving the image's
 * own job untouched.
 */
package org.op.video.job.presets;

import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.op.video.processor.Preview;
import org.opencv.core.Mat;

public class PresetPreview {

	public Mat getPresetPreview(Preset preset, Image2Process image, int destImgWidth, int destImgHeight, boolean applyCrop) {
		// Clones so that preset.apply changes only this copy and not the job of the image being
		// previewed.
		Job mergedJob = (Job)image.getJob().clone();
		mergedJob.getInputFile().setIsImage(image.getJob().getInputFile().isImage());
		// preset settings are applied to this
		try {
			// With applyCrop, the job parts are reset before the preset is applied; any failure of
			// the reset is ignored and the preview still proceeds.
			if (applyCrop) {
				mergedJob.getJobParts().reset();
			}
		} catch (Exception e) {
			
		}

		preset.apply(mergedJob);

		// The preview is drawn from the merged job at the requested width and height.
		return new Preview().getPreview(mergedJob, image, destImgWidth, destImgHeight);
	}

}
