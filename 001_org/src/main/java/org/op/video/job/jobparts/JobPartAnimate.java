/*
 * Describes an animation step of a job, with preset name, speed, canvas extension and a
 * forward-backward flag held as job-change properties. It adds no filters; its main work is
 * keeping the output codec consistent with the enabled state. setEnabled first calls
 * adjustOutputCodec while isEnabled still reports the old value, and only then stores the new one.
 * savedOutCodec remembers the codec that was replaced, so a later toggle can swap it back.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.fx.animate.animatefx.AnimatorFactory;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyDouble;
import org.op.tools.properties.NpPropertyString;
import org.op.video.filter.FilterBase;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.CodecGif;
import org.op.video.job.codec.OutputCodec;
import org.opencv.core.Size;

public class JobPartAnimate extends JobPart {

	public JobPartAnimate(Job job, boolean doUpdateJobThumbnail) {
		super(job, doUpdateJobThumbnail);
		
		if (job != null && (job.getOutputSettings() != null)) {
			// Remembers the codec in use at creation so the first toggle can return to it.
			savedOutCodec = job.getOutputSettings().getOutCodec();
		}
	}

	// adjust output codec whenever the job part is enabled or disabled
	protected void adjustOutputCodec(final boolean enableNew) {
		try {
			// Compares with the state not yet changed, so only a real toggle switches codecs;
			// setting the same value twice does nothing here.
			if (enableNew != isEnabled()) { // we need to ajust output format
				OutputSettings outputSettings = job.getOutputSettings();
				OutputCodec outCodec = outputSettings.getOutCodec();
				if (!enableNew && outCodec.isMotionFormat()) { // motion --> still image
					// restore a still image codec after disabling
					if ((savedOutCodec != null) && (!savedOutCodec.isMotionFormat())) {
						outputSettings.setOutCodec(savedOutCodec);
					} else {
						setDefaultMotionCodec(enableNew, outputSettings);
					}
					// The replaced codec becomes the saved one, so the two codecs trade places on
					// each toggle: disabling with GIF out and JPG saved restores JPG and saves
					// GIF.
					savedOutCodec = outCodec;
				} else if (enableNew && !outCodec.isMotionFormat()) { // still image --> motion
					if ((savedOutCodec != null) && (savedOutCodec.isMotionFormat())) {
						outputSettings.setOutCodec(savedOutCodec);
					} else {
						setDefaultMotionCodec(enableNew, outputSettings);
					}
					savedOutCodec = outCodec;
					// a photo has no frame rate of its own, and the animation's frames need one
					if (outputSettings.getOutFps() <= 0) {
						outputSettings.setOutFps(CodecGif.DEFAULT_FPS);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Falls back to GIF when enabling and to JPG when disabling.
	 */
	private static void setDefaultMotionCodec(final boolean enableNew, OutputSettings outputSettings) {
		String codecName = "JPG";
		if (enableNew) {
			codecName = "GIF";
		}
		outputSettings.setOutCodec(OutputCodec.getCodec(codecName));
	}

	private final NpPropertyString presetName = new NpPropertyString(jobChange, "");
	private final NpPropertyBoolean extendCanvas = new NpPropertyBoolean(jobChange, true);
	private final NpPropertyBoolean forwardBackward = new NpPropertyBoolean(jobChange, false);
	private final NpPropertyDouble speed = new NpPropertyDouble(jobChange, 1.0);
	private OutputCodec savedOutCodec = null;

	public NpProperty[] allLayoutProps() {
		// Only preset name, canvas extension and enabled are included; speed and forward-backward
		// are not.
		return new NpProperty[] { presetName, extendCanvas, enabled };
	}

	public NpPropertyBoolean extendCanvasProperty() {
		return extendCanvas;
	}

	public double getDurationSec() {
		try {
			// The preset's duration is divided by speed, so a 4 s preset at speed 2.0 gives 2 s; a
			// failed lookup yields 0.
			return AnimatorFactory.getAnimator(getPresetName()).getDurationSec() / getSpeed();
		} catch (Exception e) {
			return 0.0;
		}
	}

	@Override
	public List<FilterBase> getFilters(boolean forPreview, Size drawingSize) {
		return new ArrayList<FilterBase>();
	}

	public String getPresetName() {
		return presetName.get();
	}

	public double getSpeed() {
		return speed.get();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	public boolean isExtendCanvas() {
		return extendCanvas.get();
	}

	public boolean isForwardBackward() {
		return forwardBackward.get();
	}

	@Override
	public boolean needsAnalysis() {
		return false;
	}

	public NpPropertyString presetNameProperty() {
		return presetName;
	}

	@Override
	public void reset() {
		// Goes through the overriding setEnabled, so disabling also restores a still codec.
		setEnabled(false);
	}

	@Override
	public void setEnabled(boolean enabled_) {
		adjustOutputCodec(enabled_);
		super.setEnabled(enabled_);
	}

	public void setExtendCanvas(boolean extendCanvas_) {
		this.extendCanvas.set(extendCanvas_);
	}

	public void setForwardBackward(boolean forwardBackward_) {
		this.forwardBackward.set(forwardBackward_);
	}

	public void setPresetName(String presetName_) {
		this.presetName.set(presetName_);
	}

	public void setSpeed(double speed_) {
		this.speed.set(speed_);
	}
}
