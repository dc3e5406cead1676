/*
 * Export panel for a single still image: PNG and JPG are the codec choices, alongside the base
 * quality, height and width controls, and all syncing with the job comes from the base panel.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.control.ToggleButton;

public class ExportPanelSingle extends ExportPanelBase {

  public static final String FXML = "ExportPanelSingle";

  @FXML public ToggleButton fxTbPng;
  @FXML public ToggleButton fxTbJpg;

  @Override
  protected Control[] getFilterControls() {
    return new Control[] {sldtxtQuality.fxSlider, fxTxtHeight, fxTxtWidth};
  }

  @Override
  protected void initFormatsMap() {
		formatsMap.put(fxTbPng, "PNG");
    formatsMap.put(fxTbJpg, "JPG");
  }
  
}
