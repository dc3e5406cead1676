/*
 * Forwards slider changes to ImageRotateCrop.applyRotateAngle.
 */
package np.app.fixflick.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class RotateAngleListener implements ChangeListener<Number> {

    private ImageRotateCrop owner;

    RotateAngleListener(ImageRotateCrop owner) {
        this.owner = owner;
    }

    @Override
    public final void changed(ObservableValue ov, Number oldValue, Number newValue) {
        // The values passed in are ignored, because applyRotateAngle reads the slider itself.
        this.owner.applyRotateAngle();
    }
}
