/*
 * Panel controller that maps two integer sliders, a flicker threshold and a window size, onto the
 * flicker job part in both directions.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartFlicker;

public class FilterPanelFlicker extends FilterPanelBase {

    @Override
    protected JobPartFlicker getJobPart() {
        return jobParts.getFlicker();
    }

    @FXML
    public HBox fxHbFlickerThresh;

    @FXML
    public HBox fxHbFlickerWindow;

    @Override
    protected void enableSubControls() {
    }

    @Override
    protected String getTpUiBindId() {
        return "FiltersPanel.fxTpFlicker";
    }

    /**
     * Protected so subclasses can reach the sliders; both are created in initControls and stay
     * null before it runs.
     */
    protected SliderWithTextField sldTxtFlickerThresh;
    protected SliderWithTextField sldTxtFlickerWindow;

    @Override
    protected void initControls() {
        sldTxtFlickerThresh = SliderWithTextField.create(1, 1, 1, 100, 30, 0, true, false, true, 0);
        fxHbFlickerThresh.getChildren().add(sldTxtFlickerThresh.fxRoot);
        // Double-clicking resets the threshold to 35, and the window slider below resets to 3.
        sldTxtFlickerThresh.setDoubleClickDefaultValue(35.0);
        sldTxtFlickerThresh.setTextOffsetValue(0.0);
        HBox.setHgrow(sldTxtFlickerThresh.fxRoot, Priority.ALWAYS);
        sldTxtFlickerWindow = SliderWithTextField.create(1, 1, 1, 10, 2, 0, true, false, true, 0);
        fxHbFlickerWindow.getChildren().add(sldTxtFlickerWindow.fxRoot);
        sldTxtFlickerWindow.setDoubleClickDefaultValue(3.0);
        sldTxtFlickerWindow.setTextOffsetValue(0.0);
        HBox.setHgrow(sldTxtFlickerWindow.fxRoot, Priority.ALWAYS);
    }

    @Override
    protected void updateUiFromJob() {
        JobPartFlicker jp = getJobPart();
        // Values come from getJobPart, which reads the jobParts field rather than jobModel.
        sldTxtFlickerThresh.fxSlider.setValue(jp.getThreshold());
        sldTxtFlickerWindow.fxSlider.setValue(jp.getWindow());
    }

    @Override
    protected void updateJobFromUi() {
        JobPartFlicker jp = getJobPart();
        // The slider values are doubles and the cast truncates them, so 34.7 would be stored as
        // 34.
        jp.setThreshold((int) sldTxtFlickerThresh.fxSlider.getValue());
        jp.setWindow((int) sldTxtFlickerWindow.fxSlider.getValue());
    }

    @Override
    protected Control[] getFilterControls() {
        return new Control[] {
                sldTxtFlickerThresh.fxSlider,
                sldTxtFlickerWindow.fxSlider };
    }

    @Override
    public NpPropertyBoolean getEnabledBooleanProperty(Job job) {
        return job.getJobParts().getFlicker().enabledProperty();
    }

}
