package org.op.tools.fx;

import javafx.scene.Parent;

/**
 * Default implementation for the stylizing mechanism, does nothing
 */
public class FxLoadStylizerDefault implements IFxLoadStylizer {
  
  /**
   * Used when no styling is wanted; stylize leaves the tree unchanged.
   */
  public FxLoadStylizerDefault() {
    // default constructor
  }
  
  @Override
  public void stylize(Parent root) {
    // intentionally empty
  }
  
}
