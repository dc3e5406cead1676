/*
 * Numeric license tiers, ordered from DEMO at 0 up to PRO at 4.
 */
package org.op.tools.app.license3;

public class LicenseLevel 
{
	public final static int DEMO = 0;
	public final static int DEMO_NO_WATERMARK = 1;
	public final static int LITE = 2;
	public final static int STANDARD = 3;
	public final static int PRO = 4;
}
