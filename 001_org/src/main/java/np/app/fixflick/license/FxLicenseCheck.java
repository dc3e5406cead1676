package np.app.fixflick.license;

import javafx.application.Platform;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.app.license2.ILicenseChecker;
import org.op.tools.app.license3.LicenseLevel;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.dialogs.IAboutLicenseCheck;
import org.op.tools.fx.dialogs.PseudoModalDialog;

/**
 * Licence check of the running face: the level comes from the face's checker and the key stored in
 * option 0; the key itself is entered in the LicenseKeyDialog.
 */
public class FxLicenseCheck implements IAboutLicenseCheck {

	public static ILicenseChecker getLicenseChecker() {
		return AppFace.get().getLicenseChecker();
	}

	public FxLicenseCheck() {
	}

	/**
	 * May run in a worker; the labeled is updated in the UI thread. Levels 0 and 1 count as
	 * unlicensed.
	 */
	@Override
	public boolean checkLicense(final Labeled lblLice, final boolean addActionListener) {
		String key = AppOptionsStore.getInstance().getOption(0);
		// Computed before runLater, so the caller gets the result without waiting for the UI
		// thread.
		final boolean licensed = getLicenseChecker().getLicenseLevel(key) > LicenseLevel.DEMO_NO_WATERMARK;
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				lblLice.setText(licensed ? JavaApplication.getLabel("keyvalid") : "DEMO");
				// setOnAction replaces any earlier handler, so repeated checks leave one handler.
				// After the key dialog closes, the check runs again and refreshes the label.
				if (addActionListener && lblLice instanceof ButtonBase) {
					((ButtonBase) lblLice).setOnAction(e -> showLicenseKeyInput(() -> checkLicense(lblLice, addActionListener)));
				}
			}
		});
		return licensed;
	}

	@Override
	public void showLicenseKeyInput() {
		// Without a callback, nothing refreshes a label after the dialog closes.
		showLicenseKeyInput(null);
	}

	private void showLicenseKeyInput(Runnable afterClose) {
		FxRootControl root = FxTools.load(AppFace.get().getFxml("LicenseKeyDialog"));
		PseudoModalDialog dialog = (PseudoModalDialog) root.controller;
		dialog.show(root, JavaApplication.getLabel("licensekey"), false, afterClose);
	}

}
