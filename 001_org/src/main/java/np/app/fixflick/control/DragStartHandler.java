/*
 * Records where a crop-handle drag begins, in a MousePosition shared with the DragHandler on the
 * same button.
 */
package np.app.fixflick.control;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

import org.ImagePreviewBase;

final class DragStartHandler implements EventHandler<MouseEvent> {

    private ImagePreviewBase.MousePosition dragState;
    private ImageRotateCrop owner;

    DragStartHandler(ImageRotateCrop owner, ImagePreviewBase.MousePosition dragState) {
        this.owner = owner;
        this.dragState = dragState;
    }

    @Override
    public final void handle(MouseEvent mouseEvent) {
        // With no rotate job part, nothing is recorded and the shared position keeps its previous
        // values.
        if (null != this.owner.getRotateJobPart()) {
            // The cloned snapshot is the base from which every later drag step is computed.
            this.owner.dragStartCropRect = this.owner.getRotateJobPart().getCropRect().clone();
            this.dragState.x = mouseEvent.getSceneX();
            this.dragState.y = mouseEvent.getSceneY();
        }
    }
}
