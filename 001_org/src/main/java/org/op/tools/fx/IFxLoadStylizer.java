package org.op.tools.fx;

import javafx.scene.Parent;

/**
 * Adjusts the look of a node tree after it is loaded or built.
 */
public interface IFxLoadStylizer {

  /**
   * Changes the given tree in place; nothing is returned.
   */
  void stylize(Parent root);

}
