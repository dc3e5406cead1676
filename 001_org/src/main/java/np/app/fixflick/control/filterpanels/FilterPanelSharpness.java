/*
 * Sharpen filter panel: it shows the sharpen job part's strength on a slider created in
 * initControls and fills the FXML box with it. Strength is stored as the slider value divided by 4
 * and shown as the strength multiplied by 4.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartSharpen;

public class FilterPanelSharpness extends FilterPanelBase
{
	@FXML public Label fxSharpLbStrength;
	@FXML public HBox fxHbSharpness;
	protected SliderWithTextField sldtxtSharpness;

	@Override
	protected void enableSubControls()
	{
	}

	@Override
	public NpPropertyBoolean getEnabledBooleanProperty(Job job)
	{
		return job.getJobParts().getSharpen().enabledProperty();
	}

	@Override
	protected Control[] getFilterControls()
	{
		return new Control[] { sldtxtSharpness.fxSlider };
	}

	@Override
	protected JobPartSharpen getJobPart()
	{
		return jobParts.getSharpen();
	}

	@Override
	protected String getTpUiBindId()
	{
		return "FiltersPanel.fxTpSharpen";
	}

	@Override
	protected void initControls()
	{
		sldtxtSharpness = SliderWithTextField.create(1.0, 1.0, 5.0, 14.0, 5.0, 0, true, false, true, 0);
		// Sets the text offset value to 4, the same factor used to scale strength.
		sldtxtSharpness.setTextOffsetValue(4d);
		fxHbSharpness.getChildren().add(sldtxtSharpness.fxRoot);
		HBox.setHgrow(sldtxtSharpness.fxRoot, Priority.ALWAYS);
	}

	@Override
	protected void updateJobFromUi()
	{
		// Example: a slider value of 8 is stored as strength 2.0, and updateUiFromJob turns 2.0
		// back into 8.
		getJobPart().setStrength(sldtxtSharpness.dblVal() / 4d);
	}

	@Override
	protected void updateUiFromJob()
	{
		sldtxtSharpness.set(getJobPart().getStrength() * 4d);
	}

}
