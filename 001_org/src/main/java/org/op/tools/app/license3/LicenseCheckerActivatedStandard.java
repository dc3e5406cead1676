/*
 * Inherits the Lite behavior and reports LicenseLevel.PRO for any filter.
 */
package org.op.tools.app.license3;

public class LicenseCheckerActivatedStandard extends LicenseCheckerActivatedLite
{
	@Override
	public int getLicenseLevel(String p_filter) {
		return LicenseLevel.PRO;
	}
}
