/*
 * A photo variant of the root pane: it names the photo settings FXML and loads the photo editor.
 * It stores the editor's controller in the inherited editor field and returns the editor's root
 * pane for placement.
 */
package np.app.lqdlite.control;

import javafx.scene.layout.Pane;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;

public class RootPanePhoto extends RootPane {
	@Override
	protected String getSettingsFxml() {
		return AppFace.get().getFxml("SettingsLitePhoto");
	}

	@Override
	protected javafx.scene.layout.Pane initEditor() {
		FxRootControl<PhotoEditorLite> fxEditor = FxTools.load(AppFace.get().getFxml("PhotoEditorLite"));
		editor = fxEditor.controller;
		return (Pane) fxEditor.root;
	}
}
