package np.app.videoimprove.face.ash.borderless;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

/**
 * Controller of Borderless.fxml, the frame of the undecorated main window; the scene's content is
 * put into its content pane.
 */
public class BorderlessController {

	/**
	 * FXMLLoader injects it by its fx:id. The helpers put the scene's content into it.
	 */
	@FXML
	public AnchorPane fxApContent;

}
