/*
 * Package-private hook called by FxApp.init; it only queries OsTools.isOsWindows.
 */
package np.app.fixflick;

import org.op.tools.os.OsTools;

public class RmiLaunch {

    static void checkWindowsOs() {
	OsTools.isOsWindows();
    }
}
