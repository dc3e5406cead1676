/*
 * Panel for the animate job part. It builds clickable preset labels grouped into rows, a speed
 * slider, and loop and final-delay fields, and mirrors them into the animate part and the job's
 * output settings. A preset click stores the label's full name, writes the job, highlights the
 * label and plays the preview once. Presets are locked while the preview plays. Loading from the
 * job turns the stored loop count back into checkbox states and disables the loop and delay
 * controls the current codec cannot use. speedSlider is created in initControls, and
 * getFilterControls and both update methods read it, so initControls has to run before them.
 */
package np.app.fixflick.control.filterpanels;

import com.jfoenix.controls.JFXRippler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import np.app.fixflick.control.IconEditor;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.animate.animatefx.animation.AnimationFX;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.fx.misc.StandardEventsListener;
import org.op.tools.general.InstanceByName;
import org.op.tools.numbers.MathTools;
import org.op.tools.observers.Delegs;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.codec.OutputCodec;
import org.op.video.job.jobparts.JobPartAnimate;
import org.op.video.job.jobparts.JobParts;

public class FilterPanelAnimate extends FilterPanelBase {
  @FXML public VBox fxVbPresets;
  @FXML public HBox fxHbLoop;
  @FXML public HBox fxHbSpeed;
  @FXML public HBox fxHbFinalDelay;
  @FXML public CheckBox fxChkExtendCanvas;
  @FXML public CheckBox fxChkLoopForever;
  @FXML public CheckBox fxChkLoop;
  @FXML public TextField fxTxtLoopCount;
  @FXML public TextField fxTxtFinalDelay;
  private SliderWithTextField speedSlider;
  /**
   * Full display name of the chosen preset. Locals of the same name shadow it in initControls and
   * updateUiFromJob.
   */
  String presetName = "";
  /**
   * Every preset label, kept so markPreset can find the one whose user data equals the wanted
   * name.
   */
  private final List<Labeled> presetLabels = new ArrayList<>();
  /**
   * Row boxes keyed by the first two words of a display name, so presets that share those words
   * land in one row.
   */
  private final HashMap<String, HBox> presetRows = new HashMap<>();
  
  /**
   * Ids containing "Big" after their first character are rejected. Any other id is tried by
   * building the animation by reflection on a throwaway ImageView. An exception or a null instance
   * logs the id and counts as unavailable.
   */
  private static boolean isAnimationAvailable(String animId) {
    try {
      if(animId.indexOf("Big") > 0) return false;
      Node node = new ImageView();
      AnimationFX anim = (AnimationFX)InstanceByName.getInstance(animId, null, false, new Object[]{node, false}, new Class[]{Node.class, boolean.class});
      if(anim != null) return true;
    } catch (Exception e) {}
    JavaApplication.log("no anim: "+ animId);
    return false;
  }

  @Override
  protected void enableSubControls() {
  }

  @Override
  public NpPropertyBoolean getEnabledBooleanProperty(Job job) {
    return job.getJobParts().getAnimate().enabledProperty(); 
  }

	@Override
	protected Control[] getFilterControls() {
		return new Control[] {fxChkExtendCanvas, fxTxtLoopCount, fxTxtFinalDelay, fxChkLoop, fxChkLoopForever, speedSlider.fxSlider};
	}

  /**
   * Parses the field and clamps it to 0..60000. The finally block writes the resulting value back
   * into the field, so "90000" becomes 60000 in both the job and the text. Unparsable text writes
   * "0" and returns 0.
   */
  private int getFinalDelay() {
    int delay = 0;
    try {
      delay = Integer.parseInt(fxTxtFinalDelay.getText());
      delay = MathTools.clamp(delay, 0, 60000);
    } catch (Exception e) {
      return 0;
    } finally {
      fxTxtFinalDelay.setText(String.valueOf(delay));
    }
    return delay;
  }
  
	/**
	 * Through the job part, which switches the output codec between still and motion with it; on a
	 * switch the loop controls follow the new codec.
	 */
	@Override
	protected void setFilterEnabled(boolean enabled) {
		// Only a real change touches the job part and refreshes the UI; repeating the current
		// state does nothing.
		if (enabled != getJobPart().isEnabled()) {
			getJobPart().setEnabled(enabled);
			updateUi();
		}
	}

	@Override
	protected JobPartAnimate getJobPart() {
		return jobModel.getJobParts().getAnimate();
	}
  
  /**
   * Turns the checkboxes into an output loop count. It returns -1 (no looping) when the loop box
   * is unchecked or disabled, when the text is bad, or when the count is 1. It returns 0 (forever)
   * when that box is checked and enabled. Otherwise it returns the text clamped to 1..100, so
   * "250" gives 100 and "1" gives -1.
   */
  private int getLoopCount() {
    if(!fxChkLoop.isSelected() || fxChkLoop.isDisabled()) return -1;
    if(fxChkLoopForever.isSelected() && !fxChkLoopForever.isDisable()) return 0;
    else {
      try {
        int c = Integer.parseInt(fxTxtLoopCount.getText());
        c = MathTools.clamp(c, 1, 100);
        if(c == 1) return -1;
        else return c;
      } catch (Exception e) {
        return -1;
      }
    }
  }

	@Override
	protected String getTpUiBindId() {
		return "filterpanel.fxtpanimate";
	}

  @Override
  protected void initControls() {
    // Each id the animator offers becomes one clickable label, and ids that cannot be instantiated
    // are skipped.
    for (String animId : AnimationFX.getForIconAnimator()) {
      if(!isAnimationAvailable(animId)) continue;
      String presetName = AnimationFX.getDisplayName(animId);
      String labelText = presetName;
      String row = presetName;
      String[] split = presetName.split(" ");
      // For example "Zoom In Left" goes into the row "Zoom In", while a one-word name is its own
      // row.
      if(split.length > 1) row = split[0] + " "+ split[1];
      if(!presetRows.containsKey(row)) {
        HBox hb = new HBox();
        hb.getStyleClass().add("fullopacitydisabled");
        presetRows.put(row, hb);
      }
      HBox hb = presetRows.get(row);
      // Row spacing copies the preset box spacing so rows and the column line up.
      hb.setSpacing(fxVbPresets.getSpacing());
      HBox presetHb = new HBox(); presetHb.getStyleClass().add("fullopacitydisabled");
      Label label = new Label();
      label.setText(labelText);
      label.setEllipsisString(labelText);
      // The full name goes into user data because the visible text may be shortened below. Clicks
      // and markPreset compare against it.
      label.setUserData(labelText);
      label.setWrapText(false);
      label.getStyleClass().add("fullopacitydisabled");
      JFXRippler rippler = new JFXRippler(label);
      rippler.setRipplerFill(Color.WHITE);
      // When the name is longer than its row key, the row receives a header label with the key
      // once. This label then shows only the remainder with a leading slash, so "Zoom In Left"
      // becomes "/Left".
      if(!labelText.equals(row)) {
        if(hb.getChildren().size() == 0) { 
          String rowName = row;
          hb.getChildren().add(new Label(rowName));
        }
        String newPresetName = "/"+ labelText.replace(row, "").trim();
        label.setText(newPresetName);
        label.setEllipsisString(newPresetName);
      }
      label.setCursor(Cursor.HAND);
      label.setOnMouseClicked(new EventHandler<MouseEvent>() {
        @Override public void handle(MouseEvent event) {
          // Clicks are ignored while the preview is playing an animation.
          if(!((IconEditor)getEditor()).getPreview().isPlayingAnimation()) {
            FilterPanelAnimate.this.presetName = (String) label.getUserData();
            updateJobFromUi();
            markPreset(FilterPanelAnimate.this.presetName);
            ((IconEditor)getEditor()).getPreview().playAnimation(1, false);
          }
        }
      });
      presetHb.getChildren().add(rippler);
      presetHb.getChildren().add(label);
      hb.getChildren().add(presetHb);
      this.presetLabels.add(label);
      // add the row box to the vbox once
      if(!fxVbPresets.getChildren().contains(hb)) fxVbPresets.getChildren().add(hb);
    }

    // slider in own box
    speedSlider = SliderWithTextField.create(0.1, 0.1, 0.1, 10.0, 1.0, 0, true, false, false, 1);
    // Double-clicking resets the speed to 1.0.
    speedSlider.setDoubleClickDefaultValue(1.0);
    speedSlider.setTextOffsetValue(0);
    fxHbSpeed.getChildren().add(speedSlider.fxRoot);
    HBox.setHgrow(speedSlider.fxRoot, Priority.ALWAYS);
    
    FxTools.makeNumericTextInput(fxTxtLoopCount);
    FxTools.makeNumericTextInput(fxTxtFinalDelay);
    
  }
  
	@Override
	public void setModel(Job model, JobParts parts) {
		super.setModel(model, parts);
    // super.setModel has already refreshed the panel, and this call fills the animate controls
    // again before the listeners below are attached.
    updateUiFromJob();

		StandardEventsListener.initStandardEvents(getFilterControls(), new Runnable() {
			@Override public void run() {
				// updateUi fills the controls one by one; the half-filled controls are not written back.
				if (!isAdjusting) updateJobFromUi();
			}
		});
		
		((IconEditor)getEditor()).getPreview().obsPlayingAnimation.add(new Delegs.VoidObserver() {
      @Override public void invoke() {
        fxVbPresets.setDisable(((IconEditor)getEditor()).getPreview().isPlayingAnimation());
      }
    });
	}

	@Override
  protected void updateJobFromUi() {
    JobPartAnimate animate = getJobPart();
    // Speed, preset and canvas extension belong to the animate part, while delay and loop count
    // belong to the output settings.
    animate.setSpeed(speedSlider.fxSlider.getValue());
    animate.setPresetName(presetName);
    animate.setExtendCanvas(fxChkExtendCanvas.isSelected());
    // Reading the delay also normalises the text in the field.
    getJobModel().getOutputSettings().setFinalDelayMs(getFinalDelay());
    jobModel.getOutputSettings().setLoopCount(getLoopCount()); // in output job!
    fxVbPresets.setDisable(((IconEditor)getEditor()).getPreview().isPlayingAnimation());
    // The loop row follows the loop checkbox as soon as the user changes it.
    fxHbLoop.setDisable(!fxChkLoop.isSelected());
  }

  @Override
  protected void updateUiFromJob() {
    // Off the FX thread, or without a model or animate part, the controls are left untouched.
    if(!Platform.isFxApplicationThread()) return;
    if(jobModel == null || getJobPart() == null) return;
    
    JobPartAnimate animate = getJobPart();
    this.presetName = animate.getPresetName();
    fxChkExtendCanvas.setSelected(animate.isExtendCanvas());
    speedSlider.fxSlider.setValue(animate.getSpeed());
    int loopCount = jobModel.getOutputSettings().getLoopCount(); // in output job!
    // -1 sets the count text to 1 and clears the loop checkboxes.
    if(loopCount == -1) {
      fxTxtLoopCount.setText("1");
      fxChkLoop.setSelected(false);
      fxChkLoopForever.setSelected(false);
    } else if(loopCount == 0) {
      fxTxtLoopCount.setText("1");
      fxChkLoop.setSelected(true);
      fxChkLoopForever.setSelected(true);
    } else {
      fxTxtLoopCount.setText(String.valueOf(loopCount));
      fxChkLoop.setSelected(true);
      fxChkLoopForever.setSelected(false);
    }

    // select new preset
    String presetName = animate.getPresetName();
    markPreset(presetName);
    fxVbPresets.setDisable(((IconEditor)getEditor()).getPreview().isPlayingAnimation());
    // The delay is shown in milliseconds straight from the output settings.
    fxTxtFinalDelay.setText(""+ getJobModel().getOutputSettings().getFinalDelayMs());
    
    // enable or disable these settings as required
    OutputCodec codec = jobModel.getOutputSettings().getOutCodec();
    // Codecs that export video as frames disable the loop box. The count field is also disabled
    // when the codec supports an endless loop and that box is checked. Final delay needs a codec
    // that can add one.
    boolean vid = codec.isVideoAsFrames();
    fxChkLoop.setDisable(vid);
    fxHbLoop.setDisable(vid);
    boolean loop = codec.isSupportEndlessLoop();
    fxChkLoopForever.setDisable(!loop);
    boolean disableTxt = vid || (loop && fxChkLoopForever.isSelected());
    fxTxtLoopCount.setDisable(disableTxt);
    // This last setting wins over the one from vid above, so the loop row ends up disabled exactly
    // when the loop box is unchecked.
    fxHbLoop.setDisable(!fxChkLoop.isSelected());
    fxHbFinalDelay.setDisable(vid || !codec.canAddDelay());
  }  
  
  /**
   * Clears the id of every label inside the row boxes, then gives the selectedlabel id to the
   * label whose full name matches. For a slash label, item 0 of its row, reached through the
   * label's box, is the header and is marked as well.
   */
  private void markPreset(String presetName) {
    // first clear selection of all
    for (HBox hb : presetRows.values()) {
      Set<Node> lookupAll = hb.lookupAll(".label");
      for (Node n : lookupAll) {
        n.setId("");
      }
    }
    
    for (Labeled label : presetLabels) {
      String id = label.getUserData()+"";
      if(id.equals(presetName)) {
        label.setId("selectedlabel");
        if(label.getText().startsWith("/")) {
          // set children 0 as well
          Node n = ((HBox)label.getParent().getParent()).getChildren().get(0);
          n.lookup(".label").setId("selectedlabel");
        }
      }
    }
  }
  
}
