/*
 * Hint for the fxLblDragHere node of the given view tabs, arrow bottom centre, text from label
 * tut_tab_draghere.
 */
package np.app.fixflick.hints;

import javafx.scene.Node;

import np.app.fixflick.control.ViewTabs;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;

/**
 * First in the hint order, so it depends on no other hint and is the first one that can show.
 */
public class HintDragHere extends FxAppHint
{

	private final ViewTabs viewTabs;

	public HintDragHere(ViewTabs viewTabs)
	{
		this.viewTabs = viewTabs;
	}

	@Override public PopOver.ArrowLocation getArrowLocation() { return PopOver.ArrowLocation.BOTTOM_CENTER; }
	@Override public Node getHintedNode() { return this.viewTabs.fxLblDragHere; }
	@Override public String getText() { return JavaApplication.getLabel("tut_tab_draghere"); }
}
