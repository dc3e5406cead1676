/*
 * Row widget whose FXML-bound label and image view show one AppLanguage's display name and flag.
 */
package np.app.videoimprove.face.ash.control;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.op.tools.app.AppLanguage;

public class ListWidgetAppLang extends HBox {

    AppLanguage item = null;

    @FXML
    public Label fxLblName;
    @FXML
    public ImageView fxIvFlag;

    public void showDetails(AppLanguage al) {
	item = al;
	try {
	    // Both fields are cleared first, so if reading the item fails, no earlier language's
	    // values remain.
	    fxLblName.setText("");
	    fxIvFlag.setImage(null);

	    fxLblName.setText(item.dispName);
	    Image i = (Image) item.flag;
	    fxIvFlag.setImage(i);

	} catch (Exception e) {

	}
    }

}
