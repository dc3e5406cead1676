package org;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

final class DragDoneHandler implements EventHandler<DragEvent> 
{
    /**
     * Only consumes the event; the reordering already happened when the drop was handled.
     */
    @Override
    public final void handle(DragEvent e) 
    {
        // the drag and drop gesture ended
    	e.consume();
    }
}
