/*
 * Rounded-corner filter panel: it maps a radius slider and a corner color picker, both created in
 * initControls, onto the rounded-corners job part. The color is converted between JavaFX and AWT
 * types in each direction. initControls must run before getFilterControls or either update method,
 * because until then both control fields are null.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Control;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartRoundedCorners;
import org.op.video.tools.FxCvTools;

public class FilterPanelRoundedCorner extends FilterPanelBase
{
	@FXML public HBox fxHbRcRadius;
	@FXML public HBox fxHbCpRounded;
	private ColorPicker colorPicker;
	private SliderWithTextField radiusSlider;

	@Override
	protected void enableSubControls()
	{
	}

	@Override
	public NpPropertyBoolean getEnabledBooleanProperty(Job job)
	{
		return job.getJobParts().getRoundedCorners().enabledProperty();
	}

	@Override
	protected Control[] getFilterControls()
	{
		return new Control[] { radiusSlider.fxSlider, colorPicker };
	}

	@Override
	protected JobPartRoundedCorners getJobPart()
	{
		return jobParts.getRoundedCorners();
	}

	@Override
	protected String getTpUiBindId()
	{
		return "FiltersPanel.fxTpRounded";
	}

	@Override
	protected void initControls()
	{
		boolean alphaSupport = false;
		// The picker is built against the fxHbCpRounded box, with alpha support turned off.
		colorPicker = FxTools.createColorPicker(fxHbCpRounded, alphaSupport);
		radiusSlider = SliderWithTextField.create(0.01, 0.01, 0, 1, 0, 0, true, false, false, 2);
		radiusSlider.setDoubleClickDefaultValue(0d);
		radiusSlider.setTextOffsetValue(0d);
		// The slider is built in code and added to the FXML box, then allowed to grow to the box's
		// full width.
		fxHbRcRadius.getChildren().add(radiusSlider.fxRoot);
		HBox.setHgrow(radiusSlider.fxRoot, Priority.ALWAYS);
	}

	@Override
	protected void updateJobFromUi()
	{
		JobPartRoundedCorners m = getJobPart();
		// The slider value is stored as the radius with no scaling, and the model radius is read
		// back the same way.
		m.setRadius(radiusSlider.fxSlider.getValue());
		m.setColor(FxTools.getAwtColorFromFx(colorPicker.getValue()));
	}

	@Override
	protected void updateUiFromJob()
	{
		JobPartRoundedCorners m = getJobPart();
		radiusSlider.fxSlider.setValue(m.getRadius());
		Color c = FxCvTools.getFxColorFromAwt(m.getColor());
		colorPicker.setValue(c);
	}
}
