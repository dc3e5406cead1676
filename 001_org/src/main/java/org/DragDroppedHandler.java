/*
 * Completes a move drop on a video editor list cell. Sections whose identity hash codes appear in
 * the dragged text are taken out and reinserted as one block in front of the target cell's item,
 * and the list is rebuilt in that order. The owning job's cut sections are then refilled from the
 * editor's sections and the job is marked changed.
 */
package org;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;

import org.op.video.job.CutSection;
import org.op.video.job.Job;

final class DragDroppedHandler implements EventHandler<DragEvent> 
{

	private ListCellVideoEditor cell;
	
	DragDroppedHandler(ListCellVideoEditor cell)
	{
		this.cell = cell;
	}
	
    @Override
    public final void handle(DragEvent e) 
    {
        // Drops onto an empty cell are ignored and the event is left unconsumed.
        if (cell.getItem() == null) 
        {
            return;
        }
        Dragboard db = e.getDragboard();
        if (db.hasString()) 
        {
            // Unselected items before this index stay ahead of the moved block; the target, if
            // unselected, and everything after it follow the block.
            int cIndex = cell.getListView().getItems().indexOf(cell.getItem());
        	            
            // the dragged sections are moved in front of the drop target, the others keep their order
            List<CutSection> movedItems = new ArrayList<>();
            List<CutSection> prevItems = new ArrayList<>();
            List<CutSection> selectedItems = new ArrayList<>();
            List<CutSection> succItems = new ArrayList<>();
			
            int index = 0;
            String[] ids = db.getString().split("\n");
			for (CutSection cs : cell.getListView().getItems())
			{				
				boolean isSelected = false;
				for (String id : ids)
				{
					// Hash codes are compared as decimal strings, matching the text
					// DragDetectedHandler wrote in this same VM.
					if (String.valueOf(System.identityHashCode(cs)).equals(id))
					{
						selectedItems.add(cs);
						isSelected = true; 
						break;
					}					
				}
				if (!isSelected)
				{
					// Example: items A B C D, target C, D selected: A and B go to prev, D to
					// selected, C to succ, giving A B D C.
					if (index < cIndex) prevItems.add(cs);
					else succItems.add(cs);					
				}
				index++;
			}
			
			movedItems.addAll(prevItems);
			movedItems.addAll(selectedItems);
			movedItems.addAll(succItems);
			
			cell.getListView().getItems().clear();
			cell.getListView().getItems().addAll(movedItems);
			
            
			try
			{
				System.out.println("save");
				// Any exception while syncing the job is only printed, and the drop is still
				// reported as completed below.
				Job job = movedItems.get(0).getJob();
            	
            	job.getCutSections().clear();
            	
            	// The job is refilled from cell.vidEditor's sections rather than from movedItems.
            	for (CutSection cs : cell.vidEditor.getCutSections())
            	{
            		job.getCutSections().add(cs);
            	}            	
            	
            	job.changed(false);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
    		
            
            // Only drops carrying text get here; the others are neither completed nor consumed.
            e.setDropCompleted(true);
            e.consume();
        } 
    }
}
