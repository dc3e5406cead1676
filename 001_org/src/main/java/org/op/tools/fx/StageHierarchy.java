package org.op.tools.fx;

import javafx.stage.Stage;

/**
 * Stage with parent stage.<br>
 * The parent is kept within a member. */
public class StageHierarchy extends Stage
{  private Stage parentStage= null;

   /**
    * Null until setParentWindow is called.
    */
   public Stage getParentStage()
   { return (parentStage);
   }
   public void setParentWindow(Stage parentWindow)
   { this.parentStage = parentWindow;
   }
}
