/*
 * Exposes the fixflick Settings controller in this package without adding behaviour.
 */
package np.app.lqdlite.control;

public class Settings extends np.app.fixflick.control.Settings {
}
