/*
 * While a text drag from another node is over the cell, this draws a one-pixel top border on the
 * cell root, above where the dropped sections will be inserted.
 */
package org;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

final class DragEnteredHandler implements EventHandler<DragEvent> 
{
	private ListCellVideoEditor cell;
	
	DragEnteredHandler(ListCellVideoEditor cell)
	{
		this.cell = cell;
	}
	
    @Override
    public final void handle(DragEvent e) 
    {
        if (e.getGestureSource() != cell && e.getDragboard().hasString())
        {
            cell.getCellRoot().setStyle("-fx-border-color: -contcolor2-light; -fx-border-width: 1 0 0 0; -fx-border-insets: -1 0 0 0;");
        }
    }
}
