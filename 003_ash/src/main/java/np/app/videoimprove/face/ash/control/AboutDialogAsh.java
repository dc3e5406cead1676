/*
 * About-dialog controller adding a logo image view and an OK handler that closes the dialog.
 */
package np.app.videoimprove.face.ash.control;

import javafx.fxml.FXML;
import javafx.scene.image.ImageView;

import org.op.tools.fx.dialogs.AboutDialogPdf;

public class AboutDialogAsh extends AboutDialogPdf {

    @FXML
    public ImageView fxImgLogo;

    @FXML
    public void fxHandleBtnOk() {
	close();
    }

}
