package org.op.tools.app.license;

/**
 * The application's licence manager.
 */
public abstract class BasicLicenseManager implements ILicenseable {
}
