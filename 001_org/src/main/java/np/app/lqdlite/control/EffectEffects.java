/*
 * Because the color panel comes first here, it is the one opened when the effect is shown.
 */
package np.app.lqdlite.control;

import np.app.fixflick.control.filterpanels.SubPanel;

/**
 * Shows color, effect and rotation filters.
 * 
 */
public class EffectEffects extends EffectSingleFile {

	@Override
	protected SubPanel[] getSubPanelsToShow()
	{
		return new SubPanel[] {
				rp.editor.getFiltersPanel().fpColor, 
				rp.editor.getFiltersPanel().fpEffect, 
				rp.editor.getFiltersPanel().fpRotate 
				};
	}

	@Override
	public String getColorPanelFxml() {
		// Picks the full color panel layout rather than the basic one that `EffectBase` returns.
		return "FilterPanelColor";
	}

	@Override
	public boolean isExportPreviewAllowed()
	{
		return true;
	}
}
