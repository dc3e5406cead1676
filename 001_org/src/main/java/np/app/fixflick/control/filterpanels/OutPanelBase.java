package np.app.fixflick.control.filterpanels;

import org.op.tools.fx.FxTools;

/**
 * Base for panels that have no filter checkbox, so the filter-enable and preview hooks do nothing.
 */
public abstract class OutPanelBase extends SubPanel {

	/**
	 * The FXML file's controller must be an OutPanelBase subclass, or the cast throws.
	 */
	public static OutPanelBase create(String fxmlFile) {
		OutPanelBase subPanel;
		subPanel = (OutPanelBase) FxTools.load(fxmlFile).controller;

		return subPanel;
	}

	@Override
	protected void setRootCheckBox() {
		// do nothing, as there ist no chk filter box in output panel
	}

	@Override
	public void enableRootFromChk() {
		// do nothing, as there ist no chk filter box in output panel
	}

	@Override
	protected void updateEditorPreview() {
		// do nothing
	}

	@Override
	protected boolean isPanelSelected() {
		// An output panel never counts as a selected filter panel.
		return false;
	}

	@Override
	protected void enableFilter() {
		// do nothing
	}

}
