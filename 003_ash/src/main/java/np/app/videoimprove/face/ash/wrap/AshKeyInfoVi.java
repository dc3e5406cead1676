/*
 * Supplies a fixed key id, key secret and key version as constant strings through
 * IAppCustomKeyInfo.
 */
package np.app.videoimprove.face.ash.wrap;

import org.op.tools.app.IAppCustomKeyInfo;

public class AshKeyInfoVi implements IAppCustomKeyInfo {

    @Override
    public String getKeyId() {
        return "VOPR";
    }

    @Override
    public String getKeySecret() {
        return "KEY_SECRET_PLACEHOLDER";
    }

    @Override
    public String getKeyVersion() {
       return "A";
    }
    
}
