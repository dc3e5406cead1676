package np.app.lqdlite.control;

import np.app.fixflick.control.filterpanels.SubPanel;

/**
 * 
 * Implementation of video editing with video player and filters included.<br>
 * Underlying {@link Job} is given per delegation.<br>
 * The Draw filters are activation via properties:<br>
 * Activate the property of the effect/filter in the set job.<br>
 * during each redraw process, each filter instance checks if it is active or not.
 * 
 */
public class EffectDenoise extends EffectSingleFile {

	@Override
	protected SubPanel[] getSubPanelsToShow()
	{
		// Noise panel first, so denoise is expanded and enabled on show.
		return new SubPanel[] {
				rp.editor.getFiltersPanel().fpNoise,
				rp.editor.getFiltersPanel().fpColor, 
				rp.editor.getFiltersPanel().fpRotate
				};
	}

	@Override
	public boolean isExportPreviewAllowed()
	{
		// A single output file can be previewed before export.
		return true;
	}
}
