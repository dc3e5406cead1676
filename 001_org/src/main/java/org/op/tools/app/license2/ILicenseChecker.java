/*
 * Declares the queries a license back end answers: whether a key is needed, remaining activations,
 * and a key's level.
 */
package org.op.tools.app.license2;

public interface ILicenseChecker {
	public boolean needsLicenseKey();
	public int getRemainingActivations();
	public int getLicenseLevel(String key);
}
