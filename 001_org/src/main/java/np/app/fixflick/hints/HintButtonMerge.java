/*
 * Hint for the fxBtnMerge node of the given export pane, arrow bottom centre, text from label
 * tut_btn_merge.
 */
package np.app.fixflick.hints;

import javafx.scene.Node;

import np.app.fixflick.control.ExportPane;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;

public class HintButtonMerge extends FxAppHint 
{
	private final ExportPane exportPane;
	
	public HintButtonMerge(ExportPane exportPane)
	{
		this.exportPane = exportPane;
	}
	
	@Override public PopOver.ArrowLocation getArrowLocation() { return PopOver.ArrowLocation.BOTTOM_CENTER; }
	/**
	 * Needs a non-null export pane; shown only after HintButtonStart, which precedes it in the
	 * hint order.
	 */
	@Override public Node getHintedNode() { return this.exportPane.fxBtnMerge; }
	@Override public String getText() { return JavaApplication.getLabel("tut_btn_merge"); }
}
