package np.app.videoimprove.face.ash.borderless;

import javafx.scene.Parent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.op.tools.fx.StageResizeHelper;

/**
 * Makes the main window borderless: the content goes into the frame, the stage loses its system
 * decoration, and its edges resize it. Minimize, maximize, close and dragging are the toolbar's
 * (ToolbarAsh, AppViFaceash.initWindowDrag).
 */
public class RootSceneBorderlessHelpers {

	public void init(BorderlessController controller, final AnchorPane frame, Parent content, final Stage stage) {
		// Zero anchors make the content fill the content pane on every side as the window resizes.
		AnchorPane.setTopAnchor(content, 0d);
		AnchorPane.setRightAnchor(content, 0d);
		AnchorPane.setBottomAnchor(content, 0d);
		AnchorPane.setLeftAnchor(content, 0d);
		controller.fxApContent.getChildren().add(content);

		// The style can be set only before the stage is first shown.
		stage.initStyle(StageStyle.UNDECORATED);

		// The resize handlers need the stage's scene, which is set after this scene is built.
		stage.sceneProperty().addListener((observable, oldScene, newScene) -> {
			// Only the stage's switch to this frame's scene adds the handlers. A scene built on
			// another root doesn't.
			if (newScene != null && newScene == frame.getScene()) StageResizeHelper.addResizeListener(stage);
		});
	}

}
