/*
 * Answers as a store-distributed build: no key needed, one activation, level 0.
 */
package org.op.tools.app.license2;

public class LicenseCheckerAppstore implements ILicenseChecker {

	@Override
	public boolean needsLicenseKey() {
		return false;
	}

	@Override
	public int getRemainingActivations() {
		return 1;
	}

	@Override
	public int getLicenseLevel(String key) {
		return 0;
	}

}
