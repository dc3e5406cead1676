package org.op.tools.fx.dialogs;

import javafx.scene.control.Labeled;

/**
 * Licence state and key input as the about dialog shows them.
 */
public interface IAboutLicenseCheck
{
	/**
	 * Returns the check's result; lblLicense is the label that shows the state.
	 */
	boolean checkLicense(Labeled lblLicense, boolean addAction);

	void showLicenseKeyInput();
}
