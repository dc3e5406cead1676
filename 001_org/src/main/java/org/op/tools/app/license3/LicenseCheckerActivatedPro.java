/*
 * Inherits the Lite behavior but reports the PRO level for any filter.
 */
package org.op.tools.app.license3;

public class LicenseCheckerActivatedPro extends LicenseCheckerActivatedLite
{
	@Override
	public int getLicenseLevel(String p_filter) {
		return LicenseLevel.PRO;
	}
}
