/*
 * Export panel for multi-frame output. It ties six format toggle buttons to codec display names
 * and adds a frames-per-second field to the base panel's quality, width and height controls.
 * Writing to the job runs the base update first and then stores the fps. Reading from the job
 * fills the base controls first and then shows the fps.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

import org.op.tools.fx.FxTools;
import org.op.tools.misc.StringTools;

public class ExportPanelAnimation extends ExportPanelBase {

  public static final String FXML = "ExportPanelAnimation";
  @FXML public ToggleButton fxTbPngs;
  @FXML public ToggleButton fxTbJpgs;
  @FXML public ToggleButton fxTbApng;
  @FXML public ToggleButton fxTbGif;
  @FXML public ToggleButton fxTbMp4;
  @FXML public ToggleButton fxTbWebm;
  @FXML public TextField fxTxtFps;

  @Override
  protected Control[] getFilterControls() {
    return new Control[] {sldtxtQuality.fxSlider, fxTxtHeight, fxTxtWidth, fxTxtFps};
  }

  @Override
  protected void initFormatsMap() {
		formatsMap.put(fxTbPngs, "PNGs");
    formatsMap.put(fxTbJpgs, "JPGs");
    formatsMap.put(fxTbApng, "APNG");
    formatsMap.put(fxTbGif, "GIF");
    formatsMap.put(fxTbMp4, "MP4 (H.264 - animation)");
    formatsMap.put(fxTbWebm, "WebM (+alpha)");
  }

	@Override
	protected void updateJobFromUi() {
		super.updateJobFromUi();
		double fps = StringTools.parseDouble(fxTxtFps.getText());
		// Only a positive parsed value is stored, so zero or a negative result leaves the job's
		// current fps unchanged.
		if(fps > 0) editor.getJob().getOutputSettings().setOutFps(fps);		
	}

  @Override
  protected void updateUiFromJob() {
    super.updateUiFromJob();
    // The job's fps is formatted with 2 as the precision argument and written through the
    // caret-keeping helper, so a refresh does not move the cursor while the user types.
    String fpsStr = StringTools.toString(editor.getJob().getOutputSettings().getOutFps(), 2);
		FxTools.updateTextFieldKeepingCaret(fxTxtFps,fpsStr);    
  }
  
}
