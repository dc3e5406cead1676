/*
 * View tabs subclass that adds nothing and keeps the inherited behavior.
 */
package np.app.videoimprove.face.ash.control;

import np.app.fixflick.control.ViewTabs;

public class ViewTabsAsh extends ViewTabs {

}
