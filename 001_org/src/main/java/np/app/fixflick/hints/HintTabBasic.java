/*
 * Hint for the graphic of the fxTabBasic tab of the given view tabs, arrow top left, text from
 * label tut_tab_basic.
 */
package np.app.fixflick.hints;

import javafx.scene.Node;

import np.app.fixflick.control.ViewTabs;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;

public class HintTabBasic extends FxAppHint
{
	private final ViewTabs viewTabs;
	
	public HintTabBasic(ViewTabs viewTabs)
	{
		this.viewTabs = viewTabs;
	}
	
	@Override public PopOver.ArrowLocation getArrowLocation() { return PopOver.ArrowLocation.TOP_LEFT; }
	/**
	 * Waits for HintWidgetBasicOutput, the hint before it; a tab without a graphic counts as off
	 * screen.
	 */
	@Override public Node getHintedNode() { return this.viewTabs.fxTabBasic.getGraphic(); }
	@Override public String getText() { return JavaApplication.getLabel("tut_tab_basic"); }
	
}
