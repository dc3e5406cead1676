/*
 * Hint for any given control, arrow bottom right, text from label tut_cs_startend.
 */
package np.app.fixflick.hints;

import javafx.scene.Node;
import javafx.scene.control.Control;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;

/**
 * Shows only after HintCutSect, the hint just before it in the order.
 */
public class HintCutSectStartEnd extends FxAppHint 
{

	private final Control control;
	
	public HintCutSectStartEnd(Control control)
	{
		this.control = control;
	}
	
	@Override public PopOver.ArrowLocation getArrowLocation() { return PopOver.ArrowLocation.BOTTOM_RIGHT; }
	@Override public Node getHintedNode() { return this.control; }
	@Override public String getText() { return JavaApplication.getLabel("tut_cs_startend"); }
}
