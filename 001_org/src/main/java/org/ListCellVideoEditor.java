/*
 * A list cell for a video editor's cut sections whose constructor sets all six drag-and-drop
 * handlers; subclasses supply the root pane.
 */
package org;

import javafx.scene.control.ListCell;
import javafx.scene.layout.Pane;

import np.app.fixflick.control.VideoEditor;

import org.op.video.job.CutSection;

public abstract class ListCellVideoEditor extends ListCell<CutSection>  
{
	public final VideoEditor vidEditor;
	protected abstract Pane getCellRoot();
	
	public ListCellVideoEditor(VideoEditor vidEditor) 
	{
		this.vidEditor = vidEditor;
		
		// Only the detected, entered, exited and dropped handlers get this cell.
		setOnDragDetected(new DragDetectedHandler(this));
		
		setOnDragOver(new DragOverHandler());
		
		setOnDragEntered(new DragEnteredHandler(this));
		
		setOnDragExited(new DragExitedHandler(this));
		
		setOnDragDropped(new DragDroppedHandler(this));
		
		setOnDragDone(new DragDoneHandler());
	}
	

}
