/*
 * Grants STANDARD when KeyChecker accepts p_filter against the application's licensing names, and
 * DEMO otherwise; it always asks for a license key and reports 99 remaining activations.
 */
package org.op.tools.app.license3;

import org.op.tools.app.JavaApplication;
import org.op.tools.app.license2.ILicenseChecker;
import org.op.tools.app.license2.KeyChecker;

public class LicenseCheckerActivation implements ILicenseChecker
{

	@Override
	public int getLicenseLevel(String p_filter)
	{
		int licenseLevel = LicenseLevel.DEMO;
		KeyChecker keyChecker = new KeyChecker();
		
		if (keyChecker.isValidKey(JavaApplication.getApp().getAppLicensingNames(), p_filter)){
			licenseLevel = LicenseLevel.STANDARD; 
		}
		return licenseLevel;
	}

	@Override
	public boolean needsLicenseKey() {
		return true;
	}

	@Override
	public int getRemainingActivations() {
		return 99;
	}

}
