/*
 * Initializes the app wrapper with fixed settings, then reads a menu item count for 1 through the
 * shared inet wrapper instance and prints it.
 */
package np.app.videoimprove.face.ash.wrap.test;

import np.app.videoimprove.face.ash.wrap.AshAppWrap;
import np.app.videoimprove.face.ash.wrap.AshInetWrap;

import org.junit.Test;

public class TestJna {

  @Test
  public void test() {
    final AshAppWrap aw = new AshAppWrap();

    // Init runs first, before the count query below.
    aw.init("e:/data/temp",  "0123",  "1.0.4",  "jna test prod",  "de-de",  "YOUR_SECRET_KEY",   "A",  "CG01");

    final int m = AshInetWrap.theInstance.ainet_GetMenuItemsCount(1);
    System.out.println("" + m);
  }

}
