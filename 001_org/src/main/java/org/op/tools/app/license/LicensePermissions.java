/*
 * Immutable result whose public final fields are set once by the constructor and read directly,
 * with no getters.
 */
package org.op.tools.app.license;

/**
 * The outcome of a licence check.
 */
public class LicensePermissions {

	public final boolean isUpgrade;
	public final int licenseType;
	public final String note;
	public final Object details;
	/**
	 * Typed Object, matching what ILicenseable.getPermissionSetter returns, so a reader must cast
	 * it before use.
	 */
	public final Object permissionSetter;

	public LicensePermissions(boolean isUpgrade, int licenseType, String note, Object details, Object permissionSetter) {
		this.isUpgrade = isUpgrade;
		this.licenseType = licenseType;
		this.note = note;
		this.details = details;
		this.permissionSetter = permissionSetter;
	}
}
