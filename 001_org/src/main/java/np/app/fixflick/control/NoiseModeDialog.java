/*
 * Dialog for choosing a denoise mode. On close it stores the value of getDenoiseMode() under
 * option 44 when "always" is ticked, and "ask" otherwise. getDenoiseMode() returns "cpu" whichever
 * radio button is selected. Opening the dialog groups the two radio buttons and preselects the
 * first, and initialize() shows either the Mac or the Windows window buttons.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.dialogs.PseudoModalDialog2;
import org.op.tools.os.OsTools;

public class NoiseModeDialog extends PseudoModalDialog2 {
@FXML public RadioButton fxRbCpuLq,fxRbCpuHq;
@FXML public CheckBox fxChkAlways;
@FXML public Button fxBtnMinimizeMac;
@FXML public Button fxBtnMinimizeWin;
@FXML public HBox fxHboxMacButtons;
@Override
protected void close() {
	if(fxChkAlways.isSelected())AppOptionsStore.getInstance().setOption(44,getDenoiseMode());
	else AppOptionsStore.getInstance().setOption(44,"ask");
	super.close();
	}
@Override
protected void doWhenDialogOpen() {
	fxRbCpuLq.setSelected(true);
	ToggleGroup tg1=new ToggleGroup();
	fxRbCpuLq.setToggleGroup(tg1);
	fxRbCpuHq.setToggleGroup(tg1);
}

@FXML public void fxHandleBtnClose(){close();}
public String getDenoiseMode(){
	return "cpu";
	}
@FXML public void initialize(){
boolean isOsMac = OsTools.isOsMac();
fxHboxMacButtons.setVisible(isOsMac);
fxBtnMinimizeWin.setVisible(!isOsMac);
}}
