package org;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

final class DragExitedHandler implements EventHandler<DragEvent> 
{
	private CutSectionCell cell;
	
	DragExitedHandler(CutSectionCell cell)
	{
		this.cell = cell;
	}

    @Override
    public final void handle(DragEvent e) 
    {
        if (e.getGestureSource() != this && e.getDragboard().hasString())
        {
            cell.getCellRoot().setStyle("");
        }
    }
}
