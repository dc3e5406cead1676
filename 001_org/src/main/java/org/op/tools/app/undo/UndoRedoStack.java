/*
 * Keeps undo and redo histories as two stacks: push records a step and empties the redo history,
 * undo reverses the top step and moves it to the redo stack, and redo moves it back. While
 * disabled, every call is ignored, including push.
 */
package org.op.tools.app.undo;

import java.util.Stack;

public class UndoRedoStack
{
	private Stack<UndoRedoStep> undoStack = new Stack<UndoRedoStep>();
	private Stack<UndoRedoStep> redoStack = new Stack<UndoRedoStep>();
	private boolean enabled = true;
	private final Object lock = new Object();

	public void push(UndoRedoStep p_UndoRedoStep)
	{
		if (!enabled){
			return;
		}
		
		synchronized(lock)
		{
			undoStack.push(p_UndoRedoStep);
			redoStack.clear();
		}
	}
	
	public void redo()
	{
		if (!enabled){
			return;
		}		
		
		synchronized(lock)
		{
			if (!redoStack.isEmpty()){
				// A step whose redo throws has already been popped and is not pushed again, so it
				// leaves both histories.
				try {
					UndoRedoStep step = redoStack.pop();
					step.redo();
					undoStack.push(step);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public void setEnabled(boolean p_value){
		enabled = p_value;
	}
	
	public void undo()
	{
		if (!enabled){
			return;
		}			
		
		synchronized(lock)
		{
			if (!undoStack.isEmpty()){
				try {
					UndoRedoStep step = undoStack.pop();
					step.undo();
					redoStack.push(step);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
