/*
 * Hint for the given toggle button, arrow bottom right, text from label tut_cs_merge.
 */
package np.app.fixflick.hints;

import javafx.scene.Node;
import javafx.scene.control.ToggleButton;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;

/**
 * Waits for HintCutSectStartEnd, which precedes it in the hint order, and for its toggle button to
 * be visible in a scene.
 */
public class HintCutSectMerge extends FxAppHint
{
	private final ToggleButton toggleButton;
	
	public HintCutSectMerge(ToggleButton toggleButton)
	{
		this.toggleButton = toggleButton;
	}
	
	@Override public PopOver.ArrowLocation getArrowLocation() { return PopOver.ArrowLocation.BOTTOM_RIGHT; }
	@Override public Node getHintedNode() { return this.toggleButton; }
	@Override public String getText() { return JavaApplication.getLabel("tut_cs_merge"); }
}
