/*
 * Shows the shake and color panels without rotate; video analysis after showing still comes from
 * `EffectStabilize`.
 */
package np.app.lqdlite.control;

import np.app.fixflick.control.filterpanels.SubPanel;

public class EffectStabilizeLite extends EffectStabilize {

	@Override
	protected SubPanel[] getSubPanelsToShow() {
		return new SubPanel[] {
				rp.editor.getFiltersPanel().fpShake, 
				rp.editor.getFiltersPanel().fpColor
				};
	}
}
