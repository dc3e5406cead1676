/*
 * Shows the fisheye and color panels without rotate; the checker and the camera-button removal
 * come from `EffectFisheye`.
 */
package np.app.lqdlite.control;

import np.app.fixflick.control.filterpanels.SubPanel;

public class EffectFisheyeLite extends EffectFisheye {

	@Override
	protected SubPanel[] getSubPanelsToShow()
	{
		return new SubPanel[] {
				rp.editor.getFiltersPanel().fpFisheye, 
				rp.editor.getFiltersPanel().fpColor
				};
	}	
}
