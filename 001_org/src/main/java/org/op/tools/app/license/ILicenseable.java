package org.op.tools.app.license;

/**
 * An application whose licence type is decided by a key.
 */
public interface ILicenseable {

	/**
	 * The licence type without a valid key.
	 */
	int getLicenseTypeNoKey();

	/**
	 * The licence type of a version label without a version number.
	 */
	int getLicenseTypeV0();

	/**
	 * Applies granted permissions; handed on in {@link LicensePermissions}.
	 */
	Object getPermissionSetter();

	/**
	 * The name shown for the given licence type.
	 */
	String getDisplayName(int licenseType);
}
