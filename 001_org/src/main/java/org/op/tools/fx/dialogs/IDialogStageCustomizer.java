package org.op.tools.fx.dialogs;

import org.op.tools.fx.StageHierarchy;

/**
 * Tunes a modal dialog's stage before it is shown.
 */
public interface IDialogStageCustomizer
{
	/**
	 * Called with the dialog's stage hierarchy before it is shown.
	 */
	void customize(StageHierarchy dialogStage);
}
