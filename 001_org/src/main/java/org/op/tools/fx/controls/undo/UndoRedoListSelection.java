/*
 * Restores a ListView's selection as one undo/redo step. Undo reselects the stored undo items and
 * redo the stored redo items, both through select, which clears the selection before selecting
 * each item in list order.
 */
package org.op.tools.fx.controls.undo;

import javafx.collections.ObservableList;
import javafx.scene.control.ListView;

import org.op.tools.app.undo.UndoRedoStep;

public class UndoRedoListSelection implements UndoRedoStep
   {
   private final ListView listView;
   private final ObservableList undoItems;
   private final ObservableList redoItems;

   public UndoRedoListSelection(final ListView listView, final ObservableList undoItems,
                                final ObservableList redoItems)
      {
      super();
      this.listView = listView;
      this.undoItems = undoItems;
      this.redoItems = redoItems;
      }

   @Override
   public void redo()
      {
      // A null list view or a null item list makes the step a no-op.
      if(listView != null && redoItems != null)
         this.select(redoItems);
      }

   protected void select(final ObservableList list)
      {
      try
         {
         // The user data is true only while the programmatic selection runs, so selection
         // listeners fired by these calls can see the marker. The finally block resets it to null
         // even if a selection call throws.
         listView.setUserData(true);
         listView.getSelectionModel().clearSelection();
         for(final Object item : list)
            listView.getSelectionModel().select(item);
         }
      finally
         {
         listView.setUserData(null);
         }
      }

   @Override
   public void undo()
      {
      if(listView != null && undoItems != null)
         this.select(undoItems);
      }

   }
