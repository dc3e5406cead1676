package np.app.fixflick.apps.ia;

import javafx.scene.Node;

import np.app.fixflick.control.IEditor;
import np.app.fixflick.control.IconEditor;
import np.app.fixflick.control.ProjectsView;

/**
 * Projects list of the icon animator: a project opens in the icon editor, whose palette, animate
 * and output panels go to the left side.
 */
public class ProjectsViewIa extends ProjectsView {

	@Override
	protected String getVideoEditorFxmlId() {
		// FXML id of the editor a project opens in.
		return "IconEditor";
	}

	@Override
	protected Node[] initEditorFiltersPanel(IEditor controller) {
		// The cast holds only while the editor loaded by that id is an IconEditor. Any other
		// controller throws ClassCastException here.
		IconEditor editor = (IconEditor) controller;
		return new Node[] { editor.createPanelPalette(), editor.createPanelAnimate(), editor.createOutPanel() };
	}
}
