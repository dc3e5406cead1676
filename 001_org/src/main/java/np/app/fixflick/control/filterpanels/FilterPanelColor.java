/*
 * Adds levels, black and white point, shadow and highlight recovery, shadow and highlight tint
 * colors, and vignette to the basic color controls, plus a histogram image drawn under the levels
 * slider. initControls creates the two color pickers, calls initSliders (the parent's sliders
 * first, then its own), builds the three-handle levels slider, keeps the histogram width matched
 * to that slider, and wires up the auto-levels checkbox. updateJobFromUi and updateUiFromJob each
 * let the parent handle its four sliders first. They then copy the extra controls and finish by
 * calling createHistogram and repainting the tint-strength tracks. Auto levels take their values
 * from the analysis histogram's MinMax when it exists; otherwise the checkbox starts a video
 * analysis, and isAdjusting guards the handler against re-entry.
 */
package np.app.fixflick.control.filterpanels;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Control;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Slider;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.fx.controls.TripleSliderWithTextField;
import org.op.tools.misc.StringTools;
import org.op.video.analyzer.MinMax;
import org.op.video.job.jobparts.JobPartColor;
import org.op.video.tools.FxCvTools;

/**
 * FXML controller for the color correction filter panel. Sub-class for the
 * basic color panel and inherits those filter panel properties.
 * */
public class FilterPanelColor extends FilterPanelBasicColor {
	@FXML
	public ImageView fxColorImgHistogram;
	@FXML
	public Hyperlink fxColorHypHistNotYet;
	@FXML
	public HBox fxHbCpShadow;
	@FXML
	public HBox fxHbCpHighlight;
	@FXML
	public HBox fxHbColShadowStr;
	@FXML
	public HBox fxHbColHlStr;
	@FXML
	public HBox fxHbWhitePoint;
	@FXML
	public HBox fxHbBlackPoint;
	@FXML
	public HBox fxColorLevelsHbox;
	@FXML
	public HBox fxHboxColorShadow;
	@FXML
	public HBox fxHboxColorHighlight;
	@FXML
	public HBox fxHbVignette;

	/**
	 * Levels slider with low, mid and high handles; its three values go to the job part as one
	 * setLevels call.
	 */
	private TripleSliderWithTextField levelsSlider;
	private SliderWithTextField whitePointSlider, blackPointSlider, vignetteSlider;
	private SliderWithTextField shadowRecoverySlider, highlightRecoverySlider;
	private SliderWithTextField shadowColorStrengthSlider, highlightColorStrengthSlider;
	private ColorPicker shadowColorPicker, highlightColorPicker;

	/**
	 * Cached histogram image; while it is null, each createHistogram call tries again to build it.
	 */
	private Image histogramImage = null;

	@Override
	public void createHistogram() {
		// The image is built only once. A null result leaves the "not yet" hyperlink showing, and
		// the next call tries again.
		if (histogramImage == null) {
			final HistogramCreator hc = new HistogramCreator();
			histogramImage = hc.createHistogramImage(jobModel);
			fxColorImgHistogram.setImage(histogramImage);
			fxColorImgHistogram.setVisible(histogramImage != null);
			fxColorHypHistNotYet.setVisible(histogramImage == null);
		}
	}

	/** Does nothing here. */
	@Override
	protected void enableSubControls() {}

	@FXML
	public void fxHandleColorHypHistNotYet() {
		// Used both by the hyperlink and by the auto-levels checkbox when there is no histogram
		// data yet.
		parent.analyzeVideo(false, true);
	}

	@Override
	protected Control[] getFilterControls() {
		// all color controls that can be turned on/off (includes controls for base
		// class)
		return new Control[] { sldtxtExposure.fxSlider, fxColorChkAuto, levelsSlider.fxSlider, sldtxtSaturation.fxSlider,
				sldtxtTemp.fxSlider, shadowRecoverySlider.fxSlider, highlightRecoverySlider.fxSlider, shadowColorStrengthSlider.fxSlider,
				highlightColorStrengthSlider.fxSlider, sldtxtTint.fxSlider, highlightColorPicker, shadowColorPicker, whitePointSlider.fxSlider,
				blackPointSlider.fxSlider, vignetteSlider.fxSlider };
	}

	@Override
	protected String getTpUiBindId() {
		return "FiltersPanel.fxTpColor";
	}

	@Override
	protected void initControls() {
		// add color pickers for shadow and highlight colors
		shadowColorPicker = FxTools.createColorPicker(fxHbCpShadow, false);
		highlightColorPicker = FxTools.createColorPicker(fxHbCpHighlight, false);

		initSliders();

		// Values start at low 0, mid 0.5 and high 1, the same triple that unchecking auto levels
		// writes back.
		levelsSlider = TripleSliderWithTextField.create(0.01D, 0.01D, 0, 1, 0d, 0.5D, 1, 0, true, false, 2);
		fxColorLevelsHbox.getChildren().add(levelsSlider.fxRoot);
		HBox.setHgrow(levelsSlider.fxRoot, Priority.ALWAYS);

		// keep levels slider overlay aligned with levels slider
		levelsSlider.fxSlider.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public final void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
				final Number newVal = (Number) newValue;
				// The image is kept 14 pixels narrower than the slider, e.g. a 300 wide slider
				// gives a fit width of 286.
				fxColorImgHistogram.fitWidthProperty().set(newVal.doubleValue() - 14D);

			}
		});
		// Sets the first width here, since the listener only runs on later changes.
		final Number wl = levelsSlider.fxSlider.widthProperty().doubleValue();
		fxColorImgHistogram.fitWidthProperty().set(wl.doubleValue() - 14D);

		fxColorChkAuto.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public final void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) {
				final Boolean val = (Boolean) newValue;
				// isAdjusting stops the updateUiFromJob calls below, which set the checkbox again,
				// from re-entering this logic and from dropping a request that waits for the analysis.
				if (isAdjusting) {
					return;
				}
				// The request is stored before branching, so it is kept even when the histogram
				// data has not been computed yet.
				getJobPart().setAutoLevelsRequested(val);

				isAdjusting = true;
				if (val) {
					// A present MinMax means the analysis has run, so levels can be set at once.
					if (jobModel.getAnalysisData().getHistogramMinMax() != null) {
						setColorLevelsValuesAuto();
					} else {
						// No histogram data yet, so an analysis is started instead.
						fxHandleColorHypHistNotYet();
					}
				} else {
					// Unchecking puts levels back to 0, 0.5 and 1; updateUiFromJob runs here and
					// then again below.
					getJobPart().setLevels(0D, 0.5D, 1D);
					updateUiFromJob();
				}

				// Runs in both branches while isAdjusting is still true, so setting the checkbox
				// again from the job part does not re-enter this handler.
				updateUiFromJob();
				isAdjusting = false;

				return;
			}
		});
	}

	@Override
	protected void initSliders() {
		super.initSliders();
		shadowRecoverySlider = SliderWithTextField.create(1D, 1D, 0D, 100D, 0, 0, true, false, true, 0);
		shadowRecoverySlider.fxSlider.setId("sldshadow");
		shadowRecoverySlider.setDoubleClickDefaultValue(0);
		shadowRecoverySlider.setTextOffsetValue(0d);
		fxHboxColorShadow.getChildren().add(shadowRecoverySlider.fxRoot);
		HBox.setHgrow(shadowRecoverySlider.fxRoot, Priority.ALWAYS);

		highlightRecoverySlider = SliderWithTextField.create(1D, 1D, 0D, 100D, 0, 0, true, false, true, 0);
		highlightRecoverySlider.fxSlider.setId("sldhighlight");
		highlightRecoverySlider.setDoubleClickDefaultValue(0);
		highlightRecoverySlider.setTextOffsetValue(0d);
		fxHboxColorHighlight.getChildren().add(highlightRecoverySlider.fxRoot);
		HBox.setHgrow(highlightRecoverySlider.fxRoot, Priority.ALWAYS);

		shadowColorStrengthSlider = SliderWithTextField.create(1D, 1D, 0D, 100D, 0, 0, true, false, true, 0);
		shadowColorStrengthSlider.fxSlider.setId("sldshadowsat");
		shadowColorStrengthSlider.setDoubleClickDefaultValue(0);
		shadowColorStrengthSlider.setTextOffsetValue(0d);
		fxHbColShadowStr.getChildren().add(shadowColorStrengthSlider.fxRoot);
		HBox.setHgrow(shadowColorStrengthSlider.fxRoot, Priority.ALWAYS);

		highlightColorStrengthSlider = SliderWithTextField.create(1D, 1D, 0D, 100D, 0, 0, true, false, true, 0);
		highlightColorStrengthSlider.fxSlider.setId("sldhighlightsat");
		highlightColorStrengthSlider.setDoubleClickDefaultValue(0);
		highlightColorStrengthSlider.setTextOffsetValue(0d);
		fxHbColHlStr.getChildren().add(highlightColorStrengthSlider.fxRoot);
		HBox.setHgrow(highlightColorStrengthSlider.fxRoot, Priority.ALWAYS);

		blackPointSlider = SliderWithTextField.create(1D, 1D, 0D, 255D, 0, 0, true, false, true, 0);
		blackPointSlider.fxSlider.setId("sldblackwhitepoint");
		blackPointSlider.setDoubleClickDefaultValue(0);
		blackPointSlider.setTextOffsetValue(0d);
		fxHbBlackPoint.getChildren().add(blackPointSlider.fxRoot);
		HBox.setHgrow(blackPointSlider.fxRoot, Priority.ALWAYS);

		// The white point starts at 255 and double-clicks back to 255, the top of its 0 to 255
		// range, while the black point resets to 0.
		whitePointSlider = SliderWithTextField.create(1D, 1D, 0D, 255D, 255D, 0, true, false, true, 0);
		whitePointSlider.fxSlider.setId("sldblackwhitepoint");
		whitePointSlider.setDoubleClickDefaultValue(255);
		whitePointSlider.setTextOffsetValue(0d);
		fxHbWhitePoint.getChildren().add(whitePointSlider.fxRoot);
		HBox.setHgrow(whitePointSlider.fxRoot, Priority.ALWAYS);

		vignetteSlider = SliderWithTextField.create(1D, 1D, 0D, 100D, 0, 0, true, false, true, 0);
		vignetteSlider.fxSlider.setId("sldvignette");
		vignetteSlider.setDoubleClickDefaultValue(0);
		vignetteSlider.setTextOffsetValue(0d);
		fxHbVignette.getChildren().add(vignetteSlider.fxRoot);
		HBox.setHgrow(vignetteSlider.fxRoot, Priority.ALWAYS);
	}

	/** Sets histogram levels based on min and max values. */
	@Override
	public void setColorLevelsValuesAuto() {

		// The MinMax comes from the job model's analysis data; it is null until an analysis has
		// produced it.
		final MinMax mm = jobModel.getAnalysisData().getHistogramMinMax();
		if (mm != null) {
			// Levels are derived from the histogram MinMax and then shown on the sliders.
			getJobPart().setLevels(mm);
			updateUiFromJob();
		} else {
			// no histogram data yet - mark auto levels as requested
			getJobPart().setAutoLevelsRequested(true);
		}
	}

	@Override
	protected void updateJobFromUi() {
		super.updateJobFromUi();
		final JobPartColor jpc = getJobPart();
		jpc.setShadowRecovery(shadowRecoverySlider.intVal());
		jpc.setHighlightRecovery(highlightRecoverySlider.intVal());
		jpc.setShadowColorStrength(shadowColorStrengthSlider.intVal());
		jpc.setHighlightColorStrength(highlightColorStrengthSlider.intVal());
		// Picker colors are JavaFX colors, and are turned into AWT colors for the job part.
		jpc.setShadowColor(FxTools.getAwtColorFromFx(shadowColorPicker.getValue()));
		jpc.setHighlightColor(FxTools.getAwtColorFromFx(highlightColorPicker.getValue()));
		// The three levels handles are written together.
		jpc.setLevels(levelsSlider.fxSlider.getLowValue(), levelsSlider.fxSlider.getMidValue(), levelsSlider.fxSlider.getHighValue());
		jpc.setWhitePoint(whitePointSlider.intVal());
		jpc.setBlackPoint(blackPointSlider.intVal());
		jpc.setVignette(vignetteSlider.intVal());

		// After the job part is updated, the histogram is created if it is still missing and the
		// track gradients follow the current picker colors.
		createHistogram();
		updateSliderTrackColors();
	}

	/**
	 * The shadow track fades from dark grey and the highlight track from light grey, each toward
	 * the color chosen in its picker.
	 */
	private void updateSliderTrackColors() {
		// generate gradient background for new saturation for highlights and shadows
		// sliders
		setSliderTrackGradient(shadowColorStrengthSlider.fxSlider, shadowColorPicker, "#111111");
		setSliderTrackGradient(highlightColorStrengthSlider.fxSlider, highlightColorPicker, "#eeeeee");
	}

	/**
	 * Finds the slider's StackPane child with style class "track" and gives it an inline
	 * horizontal linear-gradient from mixerColorStart at 0% to the picker color's hex code at
	 * 100%.
	 */
	private static void setSliderTrackGradient(final Slider s, final ColorPicker cp, final String mixerColorStart) {
		final Color col = cp.getValue();
		final java.awt.Color awtCol = FxTools.getAwtColorFromFx(col);
		final StackPane nd = (StackPane) FxTools.getSubNodeWithStyleClass(s, "track");
		final StringBuilder sb = new StringBuilder("-fx-background-color: linear-gradient(from 0% 0% to 100% 0%, ");
		sb.append(mixerColorStart).append(" 0%, ");
		sb.append(StringTools.getColorHexCode(awtCol));
		sb.append(" 100%);");
		nd.setStyle(sb.toString());
	}

	@Override
	protected void updateUiFromJob() {
		super.updateUiFromJob();
		final JobPartColor jpc = getJobPart();

		// If this changes the checkbox while isAdjusting is false, the checkbox listener set up in
		// initControls runs and stores the auto-levels request.
		fxColorChkAuto.setSelected(jpc.isAutoLevels());
		shadowRecoverySlider.set(jpc.getShadowRecovery());
		highlightRecoverySlider.set(jpc.getHighlightRecovery());
		shadowColorStrengthSlider.set(jpc.getShadowColorStrength());
		highlightColorStrengthSlider.set(jpc.getHighlightColorStrength());
		shadowColorPicker.setValue(FxCvTools.getFxColorFromAwt(jpc.getShadowColor()));
		highlightColorPicker.setValue(FxCvTools.getFxColorFromAwt(jpc.getHighlightColor()));
		whitePointSlider.set(jpc.getWhitePoint());
		blackPointSlider.set(jpc.getBlackPoint());
		vignetteSlider.set(jpc.getVignette());
		// The levels handles are set low, then mid, then high from the job part.
		levelsSlider.fxSlider.setLowValue(jpc.getLevelsLow());
		levelsSlider.fxSlider.setMidValue(jpc.getLevelsMid());
		levelsSlider.fxSlider.setHighValue(jpc.getLevelsHigh());

		createHistogram();
		updateSliderTrackColors();
	}
}
