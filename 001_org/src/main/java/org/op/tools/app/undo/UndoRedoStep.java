package org.op.tools.app.undo;

/**
 * One step of the undo history.
 */
public interface UndoRedoStep {

	/**
	 * Reverts this step; redo applies it again.
	 */
	void undo();

	void redo();
}
