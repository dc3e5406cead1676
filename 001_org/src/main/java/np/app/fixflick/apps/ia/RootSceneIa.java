/*
 * Same scene as the project-based root scene, but it loads the pane with FXML id RootPaneIa.
 */
package np.app.fixflick.apps.ia;

import javafx.scene.Parent;

import np.app.fixflick.apps.ec.RootSceneEcg;

public class RootSceneIa extends RootSceneEcg {

    public RootSceneIa(Parent root) {
        super(root);
    }

    @Override
    public String getRootPaneFxmlId() {
        return "RootPaneIa";
    }

}
