/*
 * Export whose result is not a single file. It offers color, rotate, text and speed panels with
 * the full color layout, needs no preparation before export, and offers no export preview.
 */
package np.app.lqdlite.control;

import np.app.fixflick.control.filterpanels.SubPanel;

/**
 * Export effect that does not save to a single output file.
 * 
 */
public class EffectHtml5 extends EffectBase {

	@Override
	public boolean beforeExport()
	{
		return true;
	}
	
	@Override
	public String getColorPanelFxml() {
		return "FilterPanelColor";
	}

	@Override
	public boolean isSaveSingleFile() {
		return false;
	}

	@Override
	protected SubPanel[] getSubPanelsToShow()
	{
		return new SubPanel[] { 
				rp.editor.getFiltersPanel().fpColor, 
				rp.editor.getFiltersPanel().fpRotate,
				rp.editor.getFiltersPanel().fpText,
				rp.editor.getFiltersPanel().fpSpeed
				};
	}

	@Override
	public boolean isExportPreviewAllowed()
	{
		return false;
	}
}
