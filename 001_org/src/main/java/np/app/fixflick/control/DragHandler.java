/*
 * Turns mouse drags on one crop handle into crop-rectangle updates on the owning ImageRotateCrop.
 */
package np.app.fixflick.control;

import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;

import org.ImagePreviewBase;

final class DragHandler implements EventHandler<MouseEvent> {

    private ImagePreviewBase.MousePosition dragState;
    private Button button;
    private ImageRotateCrop owner;

    DragHandler(ImageRotateCrop owner, ImagePreviewBase.MousePosition dragState, Button button) {
        this.owner = owner;
        this.dragState = dragState;
        this.button = button;
    }

    @Override
    public final void handle(MouseEvent mouseEvent) {
        // The deltas are measured from the press point stored by DragStartHandler, not from the
        // last drag event. This matches dragCropHandle, which rebuilds the rectangle from its
        // press-time snapshot each time.
        double deltaX = mouseEvent.getSceneX() - this.dragState.x;
        double deltaY = mouseEvent.getSceneY() - this.dragState.y;
        // The cast truncates to whole pixels, so moves under one pixel in both axes give 0,0 and
        // dragCropHandle ignores them.
        this.owner.dragCropHandle(this.button, (int) deltaX, (int) deltaY);
    }
}
