/*
 * Shows the strength of the job's noise part as one slider with a text field, built in code and
 * placed in the panel's box. updateJobFromUi writes the slider value into the part's strength, and
 * updateUiFromJob reads it back.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartNoise;

public class FilterPanelNoise extends FilterPanelBase {
  //<editor-fold defaultstate="collapsed" desc="FXML Controls">  
	@FXML
	public HBox fxHbNoise;
  //</editor-fold>  

  //<editor-fold defaultstate="collapsed" desc="Private state">  
	private SliderWithTextField slider;
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Implementation FilterPanelBase">  
	@Override
	protected String getTpUiBindId() {
		return "FiltersPanel.fxTpNoise";
	}
	@Override
	protected void enableSubControls() {}
	@Override
	protected void initControls() {
		// slider is created in code and added to the panel's box
		slider = SliderWithTextField.create( 1.0, 1.0, 1.0, 10.0, 3.0, 0, true, false, true, 0 );
		slider.setTextOffsetValue( 0.0 );
		fxHbNoise.getChildren().add( slider.fxRoot );
		HBox.setHgrow( slider.fxRoot, Priority.ALWAYS );
	}

	@Override
	protected Control[] getFilterControls() {
		// The slider is the only control reported as a filter control.
		return new Control[] {slider.fxSlider};
	}

	@Override
	public NpPropertyBoolean getEnabledBooleanProperty(Job job){
		// Reads the noise part of the job passed in, not of the panel's current parts.
		return job.getJobParts().getNoise().enabledProperty();
	}
	@Override
	protected JobPartNoise getJobPart() {
		return jobParts.getNoise();
	}
	@Override
	protected void updateJobFromUi() {
		// Strength is taken straight from the slider value, with no conversion.
		getJobPart().setStrength( slider.fxSlider.getValue() );
	}
	@Override
	protected void updateUiFromJob(){
		JobPartNoise jobPart = getJobPart();
		slider.fxSlider.setValue( jobPart.getStrength());
	}
 //</editor-fold>
}
