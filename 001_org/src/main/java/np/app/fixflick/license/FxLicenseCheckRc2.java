/*
 * Implements IAboutLicenseCheck with a check that returns false for any label and flag, and an
 * empty key-input method.
 */
package np.app.fixflick.license;

import javafx.scene.control.Labeled;

import org.op.tools.fx.dialogs.IAboutLicenseCheck;

public class FxLicenseCheckRc2 implements IAboutLicenseCheck {
	
	public FxLicenseCheckRc2() {
	}
	
	@Override
	public boolean checkLicense(Labeled lblLice, boolean addActionListener) {
		return false;
	}
	
	@Override
	public void showLicenseKeyInput() {
	}

}
