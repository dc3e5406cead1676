/*
 * Free variant with the basic color layout and no panels, so `EffectBase.show` hides both the
 * filter panel and the video sections.
 */
package np.app.lqdlite.control;

import np.app.fixflick.control.filterpanels.SubPanel;

public class EffectHtml5Free extends EffectHtml5 {

	@Override
	public String getColorPanelFxml() {
		return "FilterPanelBasicColor";
	}
	
	@Override
	protected boolean isSupportsVideoSections() {
		return false;
	}

	@Override
	protected SubPanel[] getSubPanelsToShow()
	{
		// no filter panels at all
		return new SubPanel[0];
	}
}
