/*
 * Hint for the given button, arrow top right, text from label tut_app_set.
 */
package np.app.fixflick.hints;

import javafx.scene.Node;
import javafx.scene.control.Button;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;

/**
 * Follows HintCutSectMerge in the hint order and must wait until that hint was shown.
 */
public class HintAppSettings extends FxAppHint
{
	private final Button button;
	
	public HintAppSettings(Button button)
	{
		this.button = button;
	}
	
	@Override public PopOver.ArrowLocation getArrowLocation() { return PopOver.ArrowLocation.TOP_RIGHT; }
	@Override public Node getHintedNode() { return this.button; }
	@Override public String getText() { return JavaApplication.getLabel("tut_app_set"); }
	
}
