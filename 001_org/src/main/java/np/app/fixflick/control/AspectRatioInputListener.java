/*
 * Re-applies the aspect-ratio lock whenever the lock checkbox or either aspect text field changes.
 */
package np.app.fixflick.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class AspectRatioInputListener implements ChangeListener<Object> {

    private ImageRotateCrop owner;

    AspectRatioInputListener(ImageRotateCrop owner) {
        this.owner = owner;
    }

    @Override
    public final void changed(ObservableValue<? extends Object> ov, Object t, Object t1) {
        // The old and new values are ignored, because the lock reads its current state from the
        // controls.
        this.owner.applyAspectRatioLock();
    }
}
