/*
 * Shared controller for export panels. It loads a panel from FXML, binds it to an editor, and
 * keeps the job's output quality and codec in step with the quality slider and a map from toggle
 * buttons to codec display names, which the subclass fills. setEditor sets the model, has the
 * subclass fill the map, then copies the job into the UI. UI changes pass through updateJobFromUi,
 * which replaces the codec only when the selected button names a different one. The quality slider
 * is then enabled or disabled to match that codec.
 */
package np.app.fixflick.control.filterpanels;

import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import np.app.fixflick.control.IconEditor;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxTools;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.OutputCodec;

public abstract class ExportPanelBase extends OutPanelOutput {

  @FXML public Pane fxRoot;

  /**
   * Loads the named FXML from the filterpanels group and takes its controller. It lets the root
   * grow vertically with no height cap, then binds the editor. The cast fails if the controller is
   * not an ExportPanelBase.
   */
  public static ExportPanelBase load(IconEditor editor, String fxmlName) {
    ExportPanelBase panel = (ExportPanelBase) FxTools.load(AppFace.get().getFxml(fxmlName, "filterpanels")).controller;
    VBox.setVgrow(panel.fxRoot, Priority.ALWAYS);
    panel.fxRoot.setMaxHeight(Double.MAX_VALUE);
    panel.setEditor(editor);
    return panel;
  }
  
  /**
   * Null until setEditor runs, and every method that reads the job goes through it.
   */
  IconEditor editor = null;

  /**
   * Filled by initFormatsMap. Each value is the name that OutputCodec.getCodec resolves and that
   * is compared against the current codec's display name.
   */
  protected HashMap<ToggleButton, String> formatsMap = new HashMap<>();

  /**
   * Disables the quality slider for codecs that cannot choose a quality
   */
  private void updateQualityEnabled() {
    OutputCodec codec = editor.getJob().getOutputSettings().getOutCodec();
    boolean quality = codec.canChooseQuality();
    sldtxtQuality.fxRoot.setDisable(!quality);
  }

  @Override
  protected void enableControls() {
    sldtxtQuality.setDisable(!editor.getJob().getOutputSettings().getOutCodec().canChooseQuality());
  }
  
  @FXML
  public void fxHandleFormatChange() {
    updateJobFromUi();
  }

  private String getCodecDisplayName() {
    return getOutputSettings().getOutCodec().getDisplayName();
  }

  protected OutputSettings getOutputSettings() {
    return editor.getJob().getOutputSettings();
  }
  
  protected abstract void initFormatsMap();

  public void setEditor(IconEditor editor) {
    this.editor = editor;
    setModel(this.editor.getJob(), this.editor.getJob().getJobParts());
    // The map must be filled before updateUiFromJob, which uses it to select the button for the
    // current codec. Refilling on a later setEditor only replaces the same keys.
    initFormatsMap();
    updateUiFromJob();
  }

  @Override
  protected void updateJobFromUi() {
    super.updateJobFromUi();
    editor.getJob().getOutputSettings().setQuality((int)sldtxtQuality.fxSlider.getValue());
    // format - get selected toggle button and selected format to find codec
    for (ToggleButton tb : formatsMap.keySet()) {
      if(tb.isSelected()) {
        String codecName = formatsMap.get(tb);
        // Comparing display names keeps the current codec object when the selected format has not
        // changed.
        if(!codecName.equals(getCodecDisplayName())) {
          OutputCodec oc = OutputCodec.getCodec(codecName);
          getOutputSettings().setOutCodec(oc);          
        }
      }
    }
    // Runs after any codec swap so that the slider state follows the newly chosen codec.
    updateQualityEnabled();
  }

  @Override
  protected void updateUiFromJob() {
    super.updateUiFromJob();
    String codecName = getCodecDisplayName();
    int quality = editor.getJob().getOutputSettings().getQuality();
    sldtxtQuality.fxSlider.setValue((double)quality);
    for (ToggleButton tb : formatsMap.keySet()) {
      // Buttons are only selected here, never deselected. If no name matches the codec, the button
      // states are left as they were.
      if(codecName.equals(formatsMap.get(tb))) tb.setSelected(true);
    }
    updateQualityEnabled();
  }
}
