/*
 * Reports licensing from the native registration manager: no key entry or activations are needed,
 * and the level depends only on whether the library reports a full version.
 */
package np.app.videoimprove.face.ash.wrap;

import org.op.tools.app.IAppWrap;
import org.op.tools.app.JavaApplication;
import org.op.tools.app.license2.ILicenseChecker;

public class AshLicenseCheck implements ILicenseChecker {

    @Override
    public boolean needsLicenseKey() {
        return false;
    }

    @Override
    public int getRemainingActivations() {
        return 0;
    }

    @Override
    public int getLicenseLevel(String key) {
        // Ignores the key. Returns 0 when the app wrap is not an AshAppWrap, 3 for a full version,
        // and 1 for a non-full version or when the query throws an Exception.
        IAppWrap aw = JavaApplication.getApp().getFace().getAppWrap();
        if (aw != null && aw instanceof AshAppWrap) {
            try {
                boolean state = AshInetWrap.theInstance.ainet_RegistrationManagerIsFullVersion();
                if (!state) {
                    return 1;
                }
                else {
                    return 3;
                }
            } catch (Exception ex) {
                JavaApplication.log(ex);
                return 1;
            }
        }
        return 0;
    }
}
