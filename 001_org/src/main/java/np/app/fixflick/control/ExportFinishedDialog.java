/*
 * Dialog shown after an export that links to the output and can hand the exported files to
 * LightroomBridge. setData must run before OK is pressed, since it supplies the file list and
 * decides whether the import checkbox is visible.
 */
package np.app.fixflick.control;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;

import np.app.fixflick.FxApp;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.controls.ValueRestore;
import org.op.tools.fx.dialogs.PseudoModalDialog;

public class ExportFinishedDialog extends PseudoModalDialog {

	@FXML
	public Hyperlink fxHyLink;
	@FXML
	public CheckBox fxChkLrImport;

	private List<File> files = new ArrayList<File>();

	private boolean importDone = false;
	

	@FXML
	public void fxHandleBtnOk() {
		// importDone makes the import run at most once even if OK is pressed again; a hidden
		// checkbox never triggers it.
		if (!importDone && fxChkLrImport.isVisible() && fxChkLrImport.isSelected()) {
			importDone = true;
			LightroomBridge exportBridge = new LightroomBridge();
			exportBridge.importFilesInLightroom(files);
		}
		close();
	}

	@FXML
	public void fxHandleHyperlink() {
		try {
			// The link text is treated as a file path and opened as a file URI; failures are only
			// logged.
			String link = new File(this.fxHyLink.getText()).toURI().toString();
			FxBrowser.navigate(link);
		} catch (Exception ex) {
			JavaApplication.log(ex);
		}
	}

	@Override
	protected void init() {
	}

	@FXML
	public void initialize() {
		// The checkbox state is saved and restored under this key.
		ValueRestore.bind(this.fxChkLrImport, "fxChkLrImport");
	}

	@Override
	protected boolean isPreventCloseApp() {
		return false;
	}

	public void setData(String hyperlinkText, List<File> files) {
		this.files = files;
		if (hyperlinkText != null) {
			this.fxHyLink.setText(hyperlinkText);
		} else {
			// With no text given, the first file's path is shown; an empty list leaves the
			// previous text in place.
			if (files.size() > 0) {
				this.fxHyLink.setText(files.get(0).getAbsolutePath());
			}
		}
		this.fxChkLrImport.setVisible(FxApp.getApp().isLightroomPlugin());
	}

}
