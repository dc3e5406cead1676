/*
 * Clears the cell root's inline style when a text drag from another node leaves the cell, which
 * removes the border that DragEnteredHandler sets.
 */
package org;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

final class DragExitedHandler implements EventHandler<DragEvent> 
{
	private ListCellVideoEditor cell;
	
	DragExitedHandler(ListCellVideoEditor cell)
	{
		this.cell = cell;
	}

    @Override
    public final void handle(DragEvent e) 
    {
        if (e.getGestureSource() != cell && e.getDragboard().hasString())
        {
            cell.getCellRoot().setStyle("");
        }
    }
}
