/*
 * Starts a move drag from a video editor list cell. It puts the identity hash code of every
 * selected cut section onto the dragboard as newline-separated text, which DragDroppedHandler
 * matches back to the list items.
 */
package org;

import javafx.event.EventHandler;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

import org.op.video.job.CutSection;

final class DragDetectedHandler implements EventHandler<MouseEvent> 
{
	private ListCellVideoEditor cell;
	
	DragDetectedHandler(ListCellVideoEditor cell)
	{
		this.cell = cell;
	}
	
    @Override
    public final void handle(MouseEvent e) 
    {
        // An empty cell has no section, so no drag starts and the event is not consumed.
        if (cell.getItem() == null) 
        {        	
            return;
        }

        // the selected sections are identified by their identity hash codes, one per line
        String ids = "";
        for (CutSection cs : cell.getListView().getSelectionModel().getSelectedItems())
		{	
        	ids += (System.identityHashCode(cs)) + "\n";
		}
        // With nothing selected the text stays empty and no drag starts, but the event is still
        // consumed below.
        if (ids.length() > 0)
        {        
	        Dragboard db = cell.startDragAndDrop(TransferMode.MOVE);
	        ClipboardContent content = new ClipboardContent();
	        content.putString(ids);
	        // A null drag view shows no snapshot image under the pointer while dragging.
	        db.setDragView(null); 
	        db.setContent(content);
        }
        e.consume();
    }
}
