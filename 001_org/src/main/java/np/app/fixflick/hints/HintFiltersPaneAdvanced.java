/*
 * Hint for the given titled pane, arrow at right centre, text from label tut_pane_advcolor.
 */
package np.app.fixflick.hints;

import javafx.scene.Node;
import javafx.scene.control.TitledPane;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;

public class HintFiltersPaneAdvanced extends FxAppHint 
{
	private final TitledPane titledPane;
	
	public HintFiltersPaneAdvanced(TitledPane titledPane)
	{
		this.titledPane = titledPane;
	}
	
	@Override public PopOver.ArrowLocation getArrowLocation() { return PopOver.ArrowLocation.RIGHT_CENTER; }
	/**
	 * Shows once HintButtonMerge was shown and the pane and all its parents are visible in a
	 * scene.
	 */
	@Override public Node getHintedNode() { return this.titledPane; }
	@Override public String getText() { return JavaApplication.getLabel("tut_pane_advcolor"); }
	
}
