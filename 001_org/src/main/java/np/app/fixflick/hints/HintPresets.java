/*
 * Hint for the given button, arrow at left centre, text from label tut_presets.
 */
package np.app.fixflick.hints;

import javafx.scene.Node;
import javafx.scene.control.Button;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;

/**
 * Waits in the hint order for HintPreview, the hint before it.
 */
public class HintPresets extends FxAppHint 
{
	private final Button button;
	
	public HintPresets(Button button)
	{
		this.button = button;
	}
	
	@Override public PopOver.ArrowLocation getArrowLocation() { return PopOver.ArrowLocation.LEFT_CENTER; }
	@Override public Node getHintedNode() { return this.button; }
	@Override public String getText() { return JavaApplication.getLabel("tut_presets"); }
	
}
