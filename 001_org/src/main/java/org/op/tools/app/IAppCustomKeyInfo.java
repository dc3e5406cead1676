/*
 * Supplies the key secret, version and id that AppFace passes to IAppWrap.init.
 */
package org.op.tools.app;

public interface IAppCustomKeyInfo
{
    public String getKeySecret();
    public String getKeyVersion();
    public String getKeyId();
}
