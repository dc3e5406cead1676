/*
 * Keeps exposure, saturation, white-balance temperature and tint in the color job part in step
 * with four slider controls, and offers two white-balance actions: a reset and a picker popup.
 * initControls must run first, since getFilterControls, updateJobFromUi and updateUiFromJob all
 * dereference the slider fields it fills. updateJobFromUi copies slider values into the job part
 * and updateUiFromJob copies them back. The reset and the picker both change the job part
 * directly, then call updateUi and rebuild the editor's filter cache so the current frame is shown
 * again. createHistogram and setColorLevelsValuesAuto are empty hooks that a subclass can
 * override.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.control.WhiteBalancePickPopup;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartColor;

/** FXML controller for the basic color filter panel. */
public class FilterPanelBasicColor extends FilterPanelBase {
	@FXML
	public GridPane fxGridColor;
	@FXML
	public HBox fxHboxColorExposure;
	@FXML
	public HBox fxHbSaturation;
	@FXML
	public HBox fxHbTemp;
	@FXML
	public HBox fxHbTint;

	// Slider objects for all slider setting gui input form fields
	protected SliderWithTextField sldtxtSaturation;
	protected SliderWithTextField sldtxtExposure;
	protected SliderWithTextField sldtxtTemp;
	protected SliderWithTextField sldtxtTint;
	@FXML
	public StackPane fxSpHist;
	@FXML
	public CheckBox fxColorChkAuto;

	/** Base class does nothing here. */
	public void createHistogram() {}


	/** Base class does nothing here. */
	@Override
	protected void enableSubControls() {}

	@FXML
	public void fxHandleBtnResetWb() {
		// Temp and tint are written straight into the job part rather than through the sliders, so
		// updateUi is what brings the sliders back in line; any exception ends the handler
		// silently.
		try {
			getJobPart().setTemp(0);
			getJobPart().setTint(0);
			updateUi();
			parent.getEditor().updateFilterCacheAndShowCurrentFrame();
		} catch (final Exception e1) {}
	}

	@FXML
	public void fxHandleBtnWbPicker() {
		if (parent != null) {
			parent.closeOpenPops();
		}
		try {
			// The popup is loaded from fxml, and its controller is cast to WhiteBalancePickPopup
			// so it can be given the player as image source and the same color job part to write
			// into.
			final FxRootControl root = FxTools.load(AppFace.get().getFxml("WhiteBalancePickPopup"));
			final WhiteBalancePickPopup popup = (WhiteBalancePickPopup) root.controller;
			popup.setImageDataProvider(parent.getEditor().getPlayer());
			popup.setJobPart(getJobPart());
			final PopOverCreator pc = new PopOverCreator();
			// The hand cursor stays set while the pop-over follows the mouse, and only the
			// Runnable below puts the default cursor back.
			FxApp.getApp().setCursor(Cursor.HAND);
			pc.createPopOverFollowingMouse((RootScene) FxApp.getApp().getMainStage().getScene(), (Node) root.root, popup, new Runnable() {
				@Override
				public final void run() {
					FxApp.getApp().setCursor(Cursor.DEFAULT);
					popup.unsetImageDataProvider();
					PopOverCreator.closeAllPops();
					updateUi();
					parent.getEditor().updateFilterCacheAndShowCurrentFrame();
				}
			});
		} catch (final Exception e1) {}

	}

	@Override
	public NpPropertyBoolean getEnabledBooleanProperty(final Job j) {
		return j.getJobParts().getColor().enabledProperty();
	}

	@Override
	protected Control[] getFilterControls() {
		// Exposure, saturation, temperature and tint sliders, in that order.
		return new Control[] { sldtxtExposure.fxSlider, sldtxtSaturation.fxSlider, sldtxtTemp.fxSlider, sldtxtTint.fxSlider };
	}

	@Override
	protected JobPartColor getJobPart() {
		return jobParts.getColor();
	}

	@Override
	protected String getTpUiBindId() {
		return "FiltersPanel.fxTpColorBasic";
	}

	@Override
	protected void initControls() {
		initSliders();
	}

	protected void initSliders() {
		// Double-clicking the saturation slider sets it back to 1; the exposure slider below goes
		// back to 0.
		sldtxtSaturation = SliderWithTextField.create(0.01D, 0.01D, 0D, 2D, 1, 0, true, false, false, 2);
		sldtxtSaturation.fxSlider.setId("sldsaturation");
		sldtxtSaturation.setDoubleClickDefaultValue(1);
		sldtxtSaturation.setTextOffsetValue(0d);
		fxHbSaturation.getChildren().add(sldtxtSaturation.fxRoot);
		HBox.setHgrow(sldtxtSaturation.fxRoot, Priority.ALWAYS);

		sldtxtExposure = SliderWithTextField.create(0.01D, 0.01D, -4D, 4D, 0, 0, true, false, false, 2);
		sldtxtExposure.fxSlider.setId("sldexposure");
		sldtxtExposure.setDoubleClickDefaultValue(0);
		sldtxtExposure.setTextOffsetValue(0d);
		fxHboxColorExposure.getChildren().add(sldtxtExposure.fxRoot);
		HBox.setHgrow(sldtxtExposure.fxRoot, Priority.ALWAYS);

		// Temperature and tint step by 1 and are later read with intVal, so they reach the job
		// part as whole numbers; both reset to 0 on double-click.
		sldtxtTemp = SliderWithTextField.create(1D, 1D, -50D, 50D, 0, 0, true, false, true, 0);
		sldtxtTemp.fxSlider.setId("sldtemp");
		sldtxtTemp.setDoubleClickDefaultValue(0);
		sldtxtTemp.setTextOffsetValue(0d);
		fxHbTemp.getChildren().add(sldtxtTemp.fxRoot);
		HBox.setHgrow(sldtxtTemp.fxRoot, Priority.ALWAYS);

		sldtxtTint = SliderWithTextField.create(1D, 1D, -50D, 50D, 0, 0, true, false, true, 0);
		sldtxtTint.fxSlider.setId("sldtint");
		sldtxtTint.setDoubleClickDefaultValue(0);
		sldtxtTint.setTextOffsetValue(0d);
		fxHbTint.getChildren().add(sldtxtTint.fxRoot);
		HBox.setHgrow(sldtxtTint.fxRoot, Priority.ALWAYS);
	}

	/** Base class does nothing here. */
	public void setColorLevelsValuesAuto() {}

	@Override
	protected void updateJobFromUi() {
		final JobPartColor jpc = getJobPart();
		// Exposure is read from the raw slider value, while saturation goes through dblVal.
		jpc.setExposure(sldtxtExposure.fxSlider.getValue());
		jpc.setSaturation(sldtxtSaturation.dblVal());
		jpc.setTemp(sldtxtTemp.intVal());
		jpc.setTint(sldtxtTint.intVal());
	}

	@Override
	protected void updateUiFromJob() {
		final JobPartColor jpc = getJobPart();
		sldtxtSaturation.set(jpc.getSaturation());
		sldtxtTemp.set(jpc.getTemp());
		sldtxtTint.set(jpc.getTint());
		sldtxtExposure.set(jpc.getExposure());
	}
}
