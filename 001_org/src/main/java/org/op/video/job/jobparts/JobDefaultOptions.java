/*
 * Brings a job to its starting state: it disables all job parts, picks a default output codec by
 * whether the input is an image, matches quality to the input size, and then layers on the stored
 * export defaults from the shared settings store. Each stored value is applied only when its
 * numbered flag is on, and in the shown calls a value's index is its flag's index plus 100. Later
 * blocks override earlier ones, so their order matters.
 */
package org.op.video.job.jobparts;

import org.op.opencv.profile.Camera;
import org.op.opencv.profile.CameraLibrary;
import org.op.video.job.DefaultExportSettingsStore;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.OutputCodec;

public class JobDefaultOptions {

	public void setDefaultOptions(Job job_, boolean allParts) {

		// first disable all modifications
		job_.getJobParts().disableAll();

		// intialize default output format
		if (job_.getInputFile().isImage())
			job_.getOutputSettings().setOutCodec(OutputCodec.getCodec(OutputSettings.DEFAULT_CODEC_PHOTO));
		else
			job_.getOutputSettings().setOutCodec(OutputCodec.getCodec(OutputSettings.DEFAULT_CODEC_VIDEO));

		job_.getOutputSettings().setQualityToMatchInputSize();

		if (allParts) {
			// initialize masked overlay
			job_.getJobParts().getMaskedOverlay().setOverlayFromVideoFrameIndex(0);
		}

		// apply the camera / export settings
		DefaultExportSettingsStore defaultExportSettingsStore = DefaultExportSettingsStore.getInstance();

		// A camera name that resolves to no camera leaves the input's camera unchanged, while any
		// exception clears it to null instead.
		if (defaultExportSettingsStore.getOptionBool(2)) {
			try {
				String cameraName = defaultExportSettingsStore.getOption(102);
				Camera camera = CameraLibrary.getInstance().getCameraByDisplayName(cameraName);
				if (camera != null) {
					job_.getInputFile().setCamera(camera);
					job_.getJobParts().getFisheye().setCamera(camera);
				}
			} catch (Exception e) {
				job_.getInputFile().setCamera(null);
			}
		}
		
		if (defaultExportSettingsStore.getOptionBool(10)) {
			job_.setInterlaced(true);
		}

		OutputSettings outputSettings = job_.getOutputSettings();

		// If the stored codec name cannot be looked up, the photo or video default is set back.
		if (job_.getInputFile().isImage() && defaultExportSettingsStore.getOptionBool(7)) {
			try {
				outputSettings.setOutCodec(OutputCodec.getCodec(defaultExportSettingsStore.getOption(107)));
			} catch (Exception e) {
				outputSettings.setOutCodec(OutputCodec.getCodec(OutputSettings.DEFAULT_CODEC_PHOTO));
			}
		}

		if (!job_.getInputFile().isImage() && defaultExportSettingsStore.getOptionBool(6)) {
			try {
				outputSettings.setOutCodec(OutputCodec.getCodec(defaultExportSettingsStore.getOption(106)));
			} catch (Exception e) {
				outputSettings.setOutCodec(OutputCodec.getCodec(OutputSettings.DEFAULT_CODEC_VIDEO));
			}
			// for videos we have to adjust the quality parameter
			job_.getOutputSettings().setQualityToMatchInputSize();
		}

		if (defaultExportSettingsStore.getOptionBool(3)) {
			outputSettings.getMeta().setArtist(defaultExportSettingsStore.getOption(103));
			outputSettings.getMeta().setEnabled(true);
		}

		if (defaultExportSettingsStore.getOptionBool(5)) {
			outputSettings.getMeta().setComment(defaultExportSettingsStore.getOption(105));
			outputSettings.getMeta().setEnabled(true);
		}

		if (defaultExportSettingsStore.getOptionBool(4)) {
			outputSettings.getMeta().setCopyright(defaultExportSettingsStore.getOption(104));
			outputSettings.getMeta().setEnabled(true);
		}

		// This is applied after the video quality matching above, so a stored quality wins over
		// the size-matched one.
		if (defaultExportSettingsStore.getOptionBool(8)) {
			outputSettings.setQuality(defaultExportSettingsStore.getOptionAsInt(108));
		}

		if (defaultExportSettingsStore.getOptionBool(9)) {
			outputSettings.setRemoveAudio(true);
		}

		if (defaultExportSettingsStore.getOptionBool(1)) {
			job_.getJobParts().getFisheye().setEnabled(true);
		}
	}
}
