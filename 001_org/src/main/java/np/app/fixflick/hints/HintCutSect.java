/*
 * Hint for the given button, arrow bottom right, text from label tut_cs.
 */
package np.app.fixflick.hints;

import javafx.scene.Node;
import javafx.scene.control.Button;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;

/**
 * Comes after HintPresets in the hint order and shows only once that hint was shown.
 */
public class HintCutSect extends FxAppHint
{
	private final Button button;
	
	public HintCutSect(Button button)
	{
		this.button = button;
	}
	
	@Override public PopOver.ArrowLocation getArrowLocation() { return PopOver.ArrowLocation.BOTTOM_RIGHT; }
	@Override public Node getHintedNode() { return this.button; }
	@Override public String getText() { return JavaApplication.getLabel("tut_cs"); }
	
}
