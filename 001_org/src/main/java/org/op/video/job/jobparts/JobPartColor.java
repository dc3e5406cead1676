/*
 * Holds the colour and contrast settings of a job, each as a property wired to jobChange, so every
 * set marks the job changed. The part yields a single FilterColorContrast built over itself, which
 * reads these values through the getters. The three levels values can be compared with neutral
 * defaults or with the histogram range in the job's analysis data, which tells whether any levels
 * change or auto levels are in effect. A request for auto levels on a video that lacks that
 * histogram makes the part ask for analysis.
 */
package org.op.video.job.jobparts;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.op.tools.numbers.MathTools;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyColor;
import org.op.tools.properties.NpPropertyDouble;
import org.op.tools.properties.NpPropertyInteger;
import org.op.video.analyzer.MinMax;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterColorContrast;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class JobPartColor extends JobPart {

	/**
	 * Tolerance used by hasLevelsAdjustment and isAutoLevels when comparing levels values.
	 */
	private static double epsilon = 0.004;

	public JobPartColor(Job job, boolean doUpdateJobThumbnail) {
		super(job, doUpdateJobThumbnail);
	}

	private final NpPropertyDouble levelsLow = new NpPropertyDouble(jobChange, 0.0);
	private final NpPropertyDouble levelsMid = new NpPropertyDouble(jobChange, 0.5);
	private final NpPropertyDouble levelsHigh = new NpPropertyDouble(jobChange, 1.0);
	private final NpPropertyDouble saturation = new NpPropertyDouble(jobChange, 1.0);
	private final NpPropertyDouble exposure = new NpPropertyDouble(jobChange, 0.0);

	private final NpPropertyBoolean autoLevelsRequested = new NpPropertyBoolean(jobChange, false);

	private final NpPropertyInteger temp = new NpPropertyInteger(jobChange, 0);
	private final NpPropertyInteger tint = new NpPropertyInteger(jobChange, 0);

	private final NpPropertyInteger shadowRecovery = new NpPropertyInteger(jobChange, 0);
	private final NpPropertyInteger highlightRecovery = new NpPropertyInteger(jobChange, 0);

	private final NpPropertyInteger blackPoint = new NpPropertyInteger(jobChange, 0);
	private final NpPropertyInteger whitePoint = new NpPropertyInteger(jobChange, 255);

	private final NpPropertyInteger shadowColorStrength = new NpPropertyInteger(jobChange, 0);
	private final NpPropertyInteger highlightColorStrength = new NpPropertyInteger(jobChange, 0);

	private final NpPropertyInteger vignette = new NpPropertyInteger(jobChange, 0);

	/**
	 * The static default colours below are initialised with the class, before any instance field,
	 * so using them here is valid despite their later position.
	 */
	private final NpPropertyColor shadowColor = new NpPropertyColor(jobChange, defaultShadowColor);
	private final NpPropertyColor highlightColor = new NpPropertyColor(jobChange, defaultHighlightColor);

	private static final Color defaultShadowColor = Color.decode("#331a80");
	private static final Color defaultHighlightColor = Color.decode("#ffc800");

	public int getBlackPoint() {
		return blackPoint.get();
	}

	public double getExposure() {
		return exposure.get();
	}

	public NpPropertyDouble exposureProperty() {
		return exposure;
	}

	@Override
	public List<FilterBase> getFilters(boolean forDrawing, Size drawingSize) {
		List<FilterBase> filters = new ArrayList<FilterBase>();

		FilterBase filter;

		filter = new FilterColorContrast(this);
		filters.add(filter);

		return filters;
	}

	public Color getHighlightColor() {
		return highlightColor.get();
	}

	public int getHighlightColorStrength() {
		return highlightColorStrength.get();
	}

	public int getHighlightRecovery() {
		return highlightRecovery.get();
	}

	public double getLevelsHigh() {
		return levelsHigh.get();
	}

	public double getLevelsLow() {
		return levelsLow.get();
	}

	public double getLevelsMid() {
		return levelsMid.get();
	}

	public double getSaturation() {
		return saturation.get();
	}

	public Color getShadowColor() {
		return shadowColor.get();
	}

	public int getShadowColorStrength() {
		return shadowColorStrength.get();
	}

	public int getShadowRecovery() {
		return shadowRecovery.get();
	}

	public int getTemp() {
		return temp.get();
	}

	public int getTint() {
		return tint.get();
	}

	public int getVignette() {
		return vignette.get();
	}

	public int getWhitePoint() {
		return whitePoint.get();
	}

	public boolean hasLevelsAdjustment() {
		// Reports an adjustment only when a level differs from the neutral 0 / 0.5 / 1 by more
		// than epsilon; for example, low 0.003 with mid 0.5 and high 1.0 counts as unchanged.
		if (levelsLow.get() > epsilon) {
			return true;
		}

		if (levelsHigh.get() < (1.0 - epsilon)) {
			return true;
		}

		if (Math.abs(levelsMid.get() - 0.5) > epsilon) {
			return true;
		}

		return false;
	}

	public boolean isAutoLevels() {
		// Reads the job's analysis data; without a histogram range the levels never count as
		// automatic.
		MinMax minMax = job.getAnalysisData().getHistogramMinMax();

		if (minMax != null) {
			// All three levels must lie within epsilon of the histogram's min, mid and max.
			if (Math.abs(levelsLow.get() - minMax.min) < epsilon && Math.abs(levelsMid.get() - minMax.mid) < epsilon && Math.abs(levelsHigh.get() - minMax.max) < epsilon) {

				return true;
			} else {
				return false;
			}
		} else
			return false;
	}

	public boolean isAutoLevelsRequested() {
		return autoLevelsRequested.get();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean needsAnalysis() {
		boolean missingAnalysis = false;

		// Image inputs never report missing analysis, so only video jobs can ask for it here.
		if ((job.getInputFile().isImage()) == false) {
			missingAnalysis = ((job.getAnalysisData().getHistogramHist() == null) || (job.getAnalysisData().getHistogramMinMax() == null));
		}

		// Missing data alone is not enough; auto levels must also have been requested.
		return missingAnalysis && autoLevelsRequested.get();
	}

	@Override
	public void reset() {
		// Returns each value to the same default the property was created with.
		setEnabled(false);

		setExposure(0.0);
		setLevels(0.0, 0.5, 1.0);
		setSaturation(1.0);
		setTemp(0);
		setTint(0);
		setShadowRecovery(0);
		setHighlightRecovery(0);
		setShadowColor(defaultShadowColor);
		setShadowColorStrength(0);
		setHighlightColor(defaultHighlightColor);
		setHighlightColorStrength(0);
		setVignette(0);
		setWhitePoint(255);
		setBlackPoint(0);
	}

	public void setAutoLevelsRequested(boolean autoLevelsRequested) {
		this.autoLevelsRequested.set(autoLevelsRequested);
	}

	public void setBlackPoint(int blackPoint) {
		this.blackPoint.set(blackPoint);
	}

	/**
	 * Out-of-range input is clamped; for example, 5.0 is stored as 4.0 and -6.0 as -4.0.
	 */
	public void setExposure(double exposurePercent) {
		// values are expected between -400% and 400%
		exposurePercent = MathTools.clamp(exposurePercent, -4.0, 4.0);

		exposure.set(exposurePercent);
	}

	public void setHighlightColor(Color color) {
		highlightColor.set(color);
	}

	public void setHighlightColorStrength(int highlightColorStrength_) {
		this.highlightColorStrength.set(highlightColorStrength_);
	}

	public void setHighlightRecovery(int highlightRecovery_) {
		this.highlightRecovery.set(highlightRecovery_);
	}

	/**
	 * Each of the three sets fires jobChange, so the job is notified once per value.
	 */
	public void setLevels(double low, double mid, double high) {
		levelsLow.set(low);
		levelsMid.set(mid);
		levelsHigh.set(high);
	}

	/**
	 * Takes min, mid and max of the range as low, mid and high, the same mapping that isAutoLevels
	 * checks against.
	 */
	public void setLevels(MinMax levels) {
		setLevels(levels.min, levels.mid, levels.max);
	}

	public void setSaturation(double saturation_) {
		this.saturation.set(saturation_);
	}

	public void setShadowColor(Color color) {
		shadowColor.set(color);
	}

	public void setShadowColorStrength(int shadowColorStrength_) {
		this.shadowColorStrength.set(shadowColorStrength_);
	}

	public void setShadowRecovery(int shadowRecovery_) {
		this.shadowRecovery.set(shadowRecovery_);
	}

	public void setTemp(int temp_) {
		this.temp.set(temp_);
	}

	public void setTint(int tint_) {
		this.tint.set(tint_);
	}

	public void setVignette(int vignette_) {
		this.vignette.set(vignette_);
	}

	public void setWhitePoint(int whitePoint) {
		this.whitePoint.set(whitePoint);
	}

}
