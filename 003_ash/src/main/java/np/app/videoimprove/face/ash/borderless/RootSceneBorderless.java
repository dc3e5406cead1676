/*
 * Builds the scene of the borderless main window: the given root goes to the superclass first,
 * then Borderless.fxml is loaded, its frame becomes the scene's root, and the helpers move the
 * original content into the frame's content pane and undecorate the stage. If loading fails, the
 * trace is printed and the scene keeps the original root.
 */
package np.app.videoimprove.face.ash.borderless;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import np.app.fixflick.RootScene;

public class RootSceneBorderless extends RootScene {

	public RootSceneBorderless (Stage primaryStage, Parent root) {
		super(root);
		
		try {
			FXMLLoader	loader;

			loader = new FXMLLoader();
			loader.setLocation(getClass().getResource("Borderless.fxml"));
			AnchorPane rootap = loader.load();
			setRoot(rootap);
			RootSceneBorderlessHelpers helpers = new RootSceneBorderlessHelpers();
			helpers.init((BorderlessController) loader.getController(), rootap, root, primaryStage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
