/*
 * Binds the speed section of the filters panel to a job's speed part through a ListSpeedFpsHelper
 * built over the speed and fps rows. setModel creates the helper once a job is present, and when
 * there is no cut section it links the helper to the parent's output list helper. The update
 * methods then move the slider value between helper and job part. The reset handler copies the
 * input frame rate into the output settings.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import np.app.fixflick.control.ListSpeedFpsHelper;

import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartSpeed;
import org.op.video.job.jobparts.JobParts;

public class FilterPanelSpeed extends FilterPanelBase {
	@Override
	protected String getTpUiBindId() {
		return "FiltersPanel.fxTpSpeed";
	}

	private ListSpeedFpsHelper speedHelper = null;
	
	@Override
	public NpPropertyBoolean getEnabledBooleanProperty(Job jobModel) {
		return jobModel.getJobParts().getSpeed().enabledProperty();
	}

	@Override
	protected JobPartSpeed getJobPart() {
		return jobParts.getSpeed();
	}

	@Override
	public void setModel(Job jobModel, JobParts jobParts) {
		super.setModel(jobModel, jobParts);
		
        if(this.jobModel != null) {
    		// The helper is rebuilt on every setModel, so it follows the current job and cut
    		// section; until a job is set it stays null and both update methods do nothing.
    		speedHelper = new ListSpeedFpsHelper(fxHboxSpeed, fxHboxFps, this.jobModel, getCutSection());
    		if(getCutSection() == null) {
    			speedHelper.setListOutput(parent.getListOutHelper());
    		}
        }
	}
	
	@Override
	protected void updateJobFromUi() {
		if(speedHelper != null) {
			getJobPart().setSpeed(speedHelper.getSpeedSliderValue());
		}
	}

	@Override
	protected void updateUiFromJob() {
		// The slider is only pushed from the job part when a cut section exists; without one the
		// helper's own state is left as it is.
		if(getCutSection() != null && speedHelper != null) {
			speedHelper.setSpeedSlider(getJobPart().getSpeed());
		}
	}
	
	//------------------------------------------------------------------------------------
	//
	// FXML Components

	@FXML public GridPane fxGridSpeed;
	@FXML public HBox fxHboxSpeed;
	@FXML public HBox fxHboxFps;
	@FXML public HBox fxHboxFpsContainer;
	@FXML public Label fxSpeedLbl1;
	@FXML public Label fxSpeedLbl2;
	@FXML public Label fxSpeedLbl3;
	@FXML public Control fxSpeedLblResetFps;
	
	@FXML public void fxHandleBtnResetFps() {
		// For example, an input at 25 fps sets the output to 25 fps.
		double inFps = jobModel.getFps();
		jobModel.getOutputSettings().setOutFps(inFps);
		updateUiFromJob();
	}
	
	//
	// FXML Components
	//------------------------------------------------------------------------------------
	
	@Override
	protected void enableSubControls() {
	}
	
	@Override
	protected void initControls() {
	
	}

	@Override
	protected Control[] getFilterControls() {
		return new Control[0];
	}
}
