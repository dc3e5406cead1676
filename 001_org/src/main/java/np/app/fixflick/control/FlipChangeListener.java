/*
 * Redraws the rotated preview when either flip checkbox changes. One instance serves both
 * checkboxes.
 */
package np.app.fixflick.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class FlipChangeListener implements ChangeListener<Boolean> {

    private ImageRotateCrop owner;

    FlipChangeListener(ImageRotateCrop owner) {
        this.owner = owner;
    }

    @Override
    public final void changed(ObservableValue ov, Boolean t, Boolean t1) {
        // Only the angle view is redrawn here; the crop box is left as it is.
        this.owner.updateUiAngle();
    }
}
