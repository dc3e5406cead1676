/*
 * Popover with an effects grid whose selection is bound both ways to the job's effect name. setJob
 * builds the grid inside fxApContainer, preselects the job's current effect (or none), binds it
 * and wires the OK button. closePopOver removes the binding, so opening and closing must be
 * paired. On OK the chosen name is checked against EffectsLibrary: a name it cannot resolve clears
 * the effect and disables it, and a resolvable one enables it.
 */
package np.app.fixflick.control;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;

import org.controlsfx.control.PopOver;
import org.op.opencv.effects.EffectsLibrary;
import org.op.tools.fx.PropertyBinding;
import org.op.tools.fx.controls.popover.IPopOverCloseable;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartEffect;

public class PopOverEffect extends AnchorPane implements IPopOverCloseable {

  @FXML
  public AnchorPane fxApContainer;

  @FXML
  public Button fxBtnOk;

  private Job job = null;

  private EffectsGrid effectsGrid = new EffectsGrid(null, 3, -1);

  @Override
  public void closePopOver() {
    if (null == job) {
      return;
    }

    // Unbinding stops later grid clicks from changing the job after the popover is closed.
    PropertyBinding.unbindBidirectional(effectsGrid.selectedEffectProperty(), job.getJobParts().getEffect()
        .effectNameProperty());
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

  @Override
  public boolean isNoArrow() {
    return false;
  }

  public void setJob(Job job) {
    this.job = job;

    JobPartEffect jobEffect = this.job.getJobParts().getEffect();

    effectsGrid.createEffectsGrid(this.job, fxApContainer);
    // Preselecting makes the grid show the job's current effect when the popover opens.
    if (null != jobEffect.getEffectName()) {
      effectsGrid.select(jobEffect.getEffectName());
    } else {
      effectsGrid.select(null);
    }

    if (null == this.job) {
      return;
    }

    PropertyBinding.bindBidirectional(effectsGrid.selectedEffectProperty(), this.job.getJobParts().getEffect()
        .effectNameProperty());

    fxBtnOk.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        JobPartEffect jobEffect = PopOverEffect.this.job.getJobParts().getEffect();
        String effectName = jobEffect.getEffectName();
        // A name the library returns no effect for leaves the part empty and disabled.
        if (new EffectsLibrary().getEffect(effectName) == null) {
          jobEffect.setEffectName("");
          jobEffect.setEnabled(false);
          return;
        } else {
          jobEffect.setEffectName(effectName);
          // A resolvable name switches the effect on, even if it was off before the popover
          // opened.
          jobEffect.setEnabled(true);
        }
      }
    });
  }

}
