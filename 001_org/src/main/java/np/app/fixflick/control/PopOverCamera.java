/*
 * Popover for choosing the job's camera profile, bound both ways to job.metaProps.camera while it
 * is open. setJob fills the choice box through ListCamerasHelper, binds it and wires the OK
 * button. closePopOver removes that binding, so each setJob with a job needs a matching close. On
 * OK, fisheye correction stays on only if it was already on and a known camera is selected.
 */
package np.app.fixflick.control;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;

import org.controlsfx.control.PopOver;
import org.op.opencv.profile.Camera;
import org.op.tools.fx.PropertyBinding;
import org.op.tools.fx.controls.popover.IPopOverCloseable;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartFisheye;

public class PopOverCamera extends AnchorPane implements IPopOverCloseable {
  @FXML
  public ChoiceBox<String> fxCbCamera;

  @FXML
  public Button fxBtnOk;
  Job job = null;

  @Override
  public void closePopOver() {
    if (null == job) {
      return;
    }

    PropertyBinding.unbindBidirectional(fxCbCamera.valueProperty(), job.metaProps.camera);
  }

  @Override
  public PopOver.ArrowLocation getArrowLocation() {
    return PopOver.ArrowLocation.LEFT_CENTER;
  }

  @Override
  public Button getCancelButton() {
    // There is no cancel button: choices reach the job through the binding as soon as they are
    // made.
    return null;
  }

  @Override
  public Button getCloseButton() {
    return fxBtnOk;
  }

  @Override
  public boolean isNoArrow() {
    return false;
  }

  public void setJob(Job job) {
    this.job = job;

    ListCamerasHelper lch = new ListCamerasHelper();
    lch.initCamerasList(fxCbCamera, job);

    if (null != this.job) {
      PropertyBinding.bindBidirectional(fxCbCamera.valueProperty(), this.job.metaProps.camera);
    }

    fxBtnOk.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        JobPartFisheye fisheye = PopOverCamera.this.job.getJobParts().getFisheye();
        // If the camera is UNKNOWN, an enabled fisheye part is switched off. A known camera never
        // switches it on.
        boolean penabled = fisheye.isEnabled() && !PopOverCamera.this.job.metaProps.camera.equals(Camera.UNKNOWN);
        fisheye.setEnabled(penabled);
      }
    });
  }

}
