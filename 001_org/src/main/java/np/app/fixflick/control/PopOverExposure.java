/*
 * Builds the exposure slider inside fxHbExposure during initialize, then setJob binds it both ways
 * to the job's colour exposure and closePopOver unbinds it. initialize must run before setJob,
 * because setJob uses the slider it creates.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.controlsfx.control.PopOver;
import org.op.tools.fx.PropertyBinding;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.fx.controls.popover.IPopOverCloseable;
import org.op.video.job.Job;

/**
 * Popover with an exposure slider, bound to the job's colour exposure until the popover closes.
 */
public class PopOverExposure extends AnchorPane implements IPopOverCloseable {

  @FXML
  public Button fxBtnOk;

  @FXML
  public HBox fxHbExposure;

  private SliderWithTextField exposureSlider;

  private Job job = null;

  @Override
  public void closePopOver() {
    // Closing before any setJob leaves nothing to unbind, so nothing is done.
    if (job != null) {
      PropertyBinding.unbindBidirectional(exposureSlider.fxSlider.valueProperty(), job.getJobParts().getColor().exposureProperty());
    }
  }

  @Override
  public PopOver.ArrowLocation getArrowLocation() {
    return PopOver.ArrowLocation.LEFT_CENTER;
  }

  @Override
  public Button getCancelButton() {
    return null;
  }

  @Override
  public Button getCloseButton() {
    return fxBtnOk;
  }

  public void initialize() {
    exposureSlider = SliderWithTextField.create(0.01, 0.01, -4, 4, 0,0, true, false, false,2);
    // A double-click resets the slider to 0.
    exposureSlider.setDoubleClickDefaultValue(0);
    exposureSlider.setTextOffsetValue(0);


    fxHbExposure.getChildren().add(exposureSlider.fxRoot);
    // Priority.ALWAYS lets the slider stretch across the whole width of the HBox.
    HBox.setHgrow(exposureSlider.fxRoot, Priority.ALWAYS);
  }

  @Override
  public boolean isNoArrow() {
    return false;
  }

  public void setJob(Job job) {
    this.job = job;
    // job must not be null. Each call adds a binding that only closePopOver removes.
    PropertyBinding.bindBidirectional(exposureSlider.fxSlider.valueProperty(), job.getJobParts().getColor().exposureProperty());
  }

}
