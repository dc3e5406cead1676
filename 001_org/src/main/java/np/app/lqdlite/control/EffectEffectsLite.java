package np.app.lqdlite.control;

import np.app.fixflick.control.filterpanels.SubPanel;

/**
 * Low spec effect version.<br>
 * No rotate support.
 * 
 */
public class EffectEffectsLite extends EffectEffects {

	@Override
	protected SubPanel[] getSubPanelsToShow()
	{
		// Color first, so the color filter is enabled on show.
		return new SubPanel[] {
				rp.editor.getFiltersPanel().fpColor, 
				rp.editor.getFiltersPanel().fpEffect
				};
	}
}
