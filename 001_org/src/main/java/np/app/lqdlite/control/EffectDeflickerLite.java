/*
 * Shows only the flicker and color panels, leaving out the rotate panel that `EffectDeflicker`
 * adds.
 */
package np.app.lqdlite.control;

import np.app.fixflick.control.filterpanels.SubPanel;

public class EffectDeflickerLite extends EffectDeflicker {

	@Override
	protected SubPanel[] getSubPanelsToShow()
	{
		return new SubPanel[] {
				rp.editor.getFiltersPanel().fpFlicker, 
				rp.editor.getFiltersPanel().fpColor
				};
	}
}
