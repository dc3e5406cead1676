/*
 * Reports the LITE level for any filter, needs no license key, and claims 99 remaining
 * activations.
 */
package org.op.tools.app.license3;

import org.op.tools.app.license2.ILicenseChecker;

public class LicenseCheckerActivatedLite implements ILicenseChecker
{
	@Override
	public int getLicenseLevel(String p_filter) {
		return LicenseLevel.LITE;
	}

	@Override
	public int getRemainingActivations() {
		return 99;
	}

	@Override
	public boolean needsLicenseKey() {
		return false;
	}

}
