/*
 * Hint for any given control, arrow at left centre, text from label tut_preview.
 */
package np.app.fixflick.hints;

import javafx.scene.Node;
import javafx.scene.control.Control;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;

/**
 * Follows HintFiltersPaneAdvanced in the hint order and shows only after it.
 */
public class HintPreview extends FxAppHint 
{
	private final Control control ;
	
	public HintPreview(Control control)
	{
		this.control = control;
	}
	
	@Override public PopOver.ArrowLocation getArrowLocation() { return PopOver.ArrowLocation.LEFT_CENTER; }
	@Override public Node getHintedNode() { return this.control; }
	@Override public String getText() { return JavaApplication.getLabel("tut_preview"); }
	
}
