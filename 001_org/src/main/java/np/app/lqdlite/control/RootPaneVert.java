/*
 * A RootPane subclass that adds nothing, so it behaves exactly like RootPane.
 */
package np.app.lqdlite.control;

public class RootPaneVert extends RootPane {
}
