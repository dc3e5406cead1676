/*
 * Dialog for entering a licence key. It opens with the stored option 0 in the text field. Each
 * edit is trimmed, written back to option 0 and checked on a worker, and a second runnable shows
 * the result as a label and icon. Special or promo keys count as valid and also store the app
 * version in option 62; any other key is checked with isValidKey against the first licensing name.
 */
package np.app.fixflick.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.app.license2.KeyChecker;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.dialogs.PseudoModalDialog2;
import org.op.tools.misc.StringTools;
import org.op.tools.fx.FxBrowser;

/**Dialog to enter a license key. 
 */
public class LicenseKeyDialog extends PseudoModalDialog2 {
	final Image okImage = new Image(AppFace.get().getImageResource("small_ok.png").toExternalForm());
	final Image errorImage = new Image(AppFace.get().getImageResource("small_error.png").toExternalForm());

	@FXML
	public Label fxLblValid;

	@FXML
	public TextField fxTxtKey;

	@FXML
	public ImageView fxImgValid;

	/**
	 * Written by the worker runnable and read by the runnable that shows the result.
	 */
	boolean keyValid = false;

	@Override
	protected void doWhenDialogOpen() {
		String option = AppOptionsStore.getInstance().getOption(0);
		// A null option is shown as an empty field.
		if (option==null) option = ""; 
		fxTxtKey.setText(option);
	}

	@FXML
	public void fxHandleBtnClose() {
		close();
	}

	@FXML
	public void fxHandleGetKey() {
		String url; 
		// The "linkgetkey" label is tried first and the "buylink" property second; if both are
		// empty, nothing opens.
		if (!StringTools.isEmpty(url=JavaApplication.getLabel("linkgetkey"))) {
			FxBrowser.navigate(url);
		} else if (!StringTools.isEmpty(url = JavaApplication.getApp().getPropertyString("buylink"))) {
			FxBrowser.navigate(url);
		}
	}
	
	@FXML
	public void initialize() {
		final LicenseKeyDialog dialog = this;
		fxTxtKey.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				String input = fxTxtKey.getText().trim();
				// Setting the trimmed text fires this listener again, so the store and the check
				// run only for trimmed text. Example: " AB " is replaced by "AB" and the call
				// returns; the second call stores and checks "AB".
				if (!input.equals(fxTxtKey.getText())) {
					fxTxtKey.setText(input);
					return;
				}
				AppOptionsStore.getInstance().setOption(0, fxTxtKey.getText());
				// Both indicators are cleared while the check runs.
				fxLblValid.setText("");
				fxImgValid.setImage(null);
				FxTools.runInWorker(new Runnable() {
					public void run() {
						KeyChecker checker = new KeyChecker();
						String[] keys = JavaApplication.getApp().getAppLicensingNames();
						// The field is read again inside the worker rather than taken from
						// newValue.
						String koolKey = fxTxtKey.getText();
						if (keys.length>0) {
							String keyBase = keys[0];
							if (checker.isSpecialOrPromoLicense(JavaApplication.getApp(), koolKey)) {
								dialog.keyValid = true;
								AppOptionsStore.getInstance().setOption(62,JavaApplication.getApp().getAppDesc().appVersion);
							} else {
								dialog.keyValid = checker.isValidKey(new String[]{keyBase},koolKey);
							}
						}
					}
				}, new Runnable() {
					public void run() {
						// Valid keys show the keyvalid label with okImage, and all others show
						// keyinvalid with errorImage.
						if (dialog.keyValid) {
							fxLblValid.setText(JavaApplication.getLabel("keyvalid"));
							fxImgValid.setImage(okImage);
						} else {
							fxLblValid.setText(JavaApplication.getLabel("keyinvalid"));
							fxImgValid.setImage(errorImage);
						}
					}
				});
			}
		});
	}

}
