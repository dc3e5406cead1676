/*
 * A tooltip with a single label, created lazily in getPopOverNode because the base class calls it
 * while this class's fields are still unset.
 */
package org.op.tools.fx.controls.popover;

import javafx.scene.Node;
import javafx.scene.control.Label;

import org.controlsfx.control.PopOver;

public class PopOverTooltipText  extends PopOverTooltip
{
	private Label label;

	public PopOverTooltipText (Node owner, PopOver.ArrowLocation location) 
	{
		super (owner, location);
	}

	@Override
	protected Node getPopOverNode() 
	{
		if (label == null)
			label = new Label();
		return label;
	}

	@Override 
	public void setText (String text)
	{
		if (label != null)
			label.setText(text);
	}
}
