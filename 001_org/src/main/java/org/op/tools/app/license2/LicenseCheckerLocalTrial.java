/*
 * Answers as a local trial: no key, 99 activations, level 0.
 */
package org.op.tools.app.license2;

public class LicenseCheckerLocalTrial implements ILicenseChecker {
	public boolean needsLicenseKey() {
		return false;
	}
	public int getRemainingActivations() {
		return 99;
	}
	public int getLicenseLevel(String key) {
		return 0;
	}
}
