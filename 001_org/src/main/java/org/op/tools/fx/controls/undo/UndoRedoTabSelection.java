/*
 * Restores which tab of a TabPane is selected as one undo/redo step. Undo selects the stored undo
 * tab and redo the stored redo tab; a null pane or a null tab turns that direction into a no-op.
 */
package org.op.tools.fx.controls.undo;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import org.op.tools.app.undo.UndoRedoStep;

public class UndoRedoTabSelection implements UndoRedoStep
   {
   private final TabPane tabPane;
   private final Tab undoTab;
   private final Tab redoTab;

   public UndoRedoTabSelection(final TabPane tabPane, final Tab undoTab, final Tab redoTab)
      {
      super();
      this.tabPane = tabPane;
      this.undoTab = undoTab;
      this.redoTab = redoTab;
      }

   @Override
   public void redo()
      {
      if(tabPane != null && redoTab != null)
         {
         try
            {
            // The pane's user data is true only during the programmatic selection, so listeners
            // fired by it can see the marker; finally resets it to null even on failure.
            tabPane.setUserData(true);
            tabPane.getSelectionModel().select(redoTab);
            }
         finally
            {
            tabPane.setUserData(null);
            }
         }
      }

   @Override
   public void undo()
      {
      if(tabPane != null && undoTab != null)
         {
         try
            {
            tabPane.setUserData(true);
            tabPane.getSelectionModel().select(undoTab);
            }
         finally
            {
            tabPane.setUserData(null);
            }
         }
      }

   }
