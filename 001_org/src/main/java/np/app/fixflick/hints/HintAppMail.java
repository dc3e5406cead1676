/*
 * Hint for the given button, arrow top right, text from label tut_app_mail.
 */
package np.app.fixflick.hints;

import javafx.scene.Node;
import javafx.scene.control.Button;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;

/**
 * Shows only once HintAppSettings, just before it in the hint order, was shown.
 */
public class HintAppMail extends FxAppHint
{
	private final Button button ;
	
	public HintAppMail(Button button)
	{
		this.button = button;
	}
	
	@Override public PopOver.ArrowLocation getArrowLocation() { return PopOver.ArrowLocation.TOP_RIGHT; }
	@Override public Node getHintedNode() { return this.button; }
	@Override public String getText() { return JavaApplication.getLabel("tut_app_mail"); }
	
}
