/*
 * Same scene as the project-based root scene, but it loads the pane with FXML id RootPaneH5.
 */
package np.app.fixflick.apps.h5;

import javafx.scene.Parent;

import np.app.fixflick.apps.ec.RootSceneEcg;

public class RootSceneH5 extends RootSceneEcg {

    public RootSceneH5(Parent root) {
	super(root);
    }

    @Override
    public String getRootPaneFxmlId() {
	return "RootPaneH5";
    }

}
