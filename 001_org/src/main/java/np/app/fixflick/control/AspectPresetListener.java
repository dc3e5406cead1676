/*
 * Turns a pick in the aspect-ratio choice box into a crop aspect on the rotate job part. Its index
 * scheme must match the item list that ImageRotateCrop.initialize builds.
 */
package np.app.fixflick.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.opencv.core.Size;

import org.op.video.job.jobparts.CropAspectRatio;

final class AspectPresetListener implements ChangeListener<Number> {

    private ImageRotateCrop owner;

    AspectPresetListener(ImageRotateCrop owner) {
        this.owner = owner;
    }

    @Override
    public final void changed(ObservableValue ov, Number t, Number t1) {
        // Index 0 is the original frame size and index 1 is the "-" separator, which changes
        // nothing. When the selection is cleared the index is -1, which falls through both
        // branches.
        Number selectedIndex = t1;
        int selectedNumber = selectedIndex.intValue();
        if (selectedNumber == 0) {
            Size originalSize = owner.c.getJobModel().getOriginalSize();
            owner.getRotateJobPart().setAspect((int) originalSize.width, (int) originalSize.height);
            // Filling the text fields also fires AspectRatioInputListener, so applyAspectRatioLock
            // can run more than once for one pick.
            owner.c.getTxtAspectW().setText(String.valueOf((int) originalSize.width));
            owner.c.getTxtAspectH().setText(String.valueOf((int) originalSize.height));
            owner.updateUi();
            owner.applyAspectRatioLock();

        } else if (selectedNumber > 1) {
            // The first two items come before the presets, so index 3 maps to
            // DEFAULT_CHOICES.get(1).
            int defaultIndex = selectedNumber - 2;
            CropAspectRatio cropAspectRatio = CropAspectRatio.DEFAULT_CHOICES.get(defaultIndex);
            owner.getRotateJobPart().setAspect(cropAspectRatio.w, cropAspectRatio.h);
            owner.c.getTxtAspectW().setText(String.valueOf(cropAspectRatio.w));
            owner.c.getTxtAspectH().setText(String.valueOf(cropAspectRatio.h));
            owner.updateUi();
            owner.applyAspectRatioLock();
        }
    }
}
