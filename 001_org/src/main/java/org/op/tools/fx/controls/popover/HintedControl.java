/*
 * Abstract description of one hint: its id, the id of the hint it depends on, its text, its arrow
 * placement and its target node, plus a shown flag that callers toggle.
 */
package org.op.tools.fx.controls.popover;

import javafx.scene.Node;

import org.controlsfx.control.PopOver;

public abstract class HintedControl
{
	private boolean shown = false;
	
	public abstract int getHintId ();
	public abstract int getDependsOnHint ();
	public abstract String getText ();
	public abstract PopOver.ArrowLocation getArrowLocation ();
	public abstract Node getHintedNode ();
	
	public boolean isShown() 
	{
		return shown;
	}

	public void setShown(boolean shown) 
	{
		this.shown = shown;
	}
}
