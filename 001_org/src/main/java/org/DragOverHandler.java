/*
 * Accepts a move for a drag over the target when the dragboard holds text; without this acceptance
 * DragDroppedHandler never receives the drop.
 */
package org;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

final class DragOverHandler implements EventHandler<DragEvent> 
{
    @Override
    public final void handle(DragEvent e) 
    {
        // data is dragged over the target
        if (e.getGestureSource() != this && e.getDragboard().hasString()) 
        {
            e.acceptTransferModes(TransferMode.MOVE);
        }
    }
}
