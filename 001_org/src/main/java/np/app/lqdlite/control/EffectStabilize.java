package np.app.lqdlite.control;

import np.app.fixflick.control.filterpanels.SubPanel;

import org.op.video.job.Job;

/**
 * Stabilizing filters and basic color filter are active and linked to player for preview.<br>
 * first filter panel expanded
 * 
 */
public class EffectStabilize extends EffectSingleFile {

	@Override
	protected SubPanel[] getSubPanelsToShow()
	{
		return new SubPanel[] {
				rp.editor.getFiltersPanel().fpShake, 
				rp.editor.getFiltersPanel().fpColor, 
				rp.editor.getFiltersPanel().fpRotate
				};
	}

	@Override
	protected void handleAnalysisFinished(boolean success) {
		// The shake filter is enabled only if analysis succeeded.
		job.getJobParts().getShake().setEnabled(success);
	}

	@Override
	public boolean isExportPreviewAllowed() {
		return true;
	}
	
	@Override
	public void show(RootPane pParent, Job j)
	{
		super.show(pParent, j);

		// Analysis starts after show so job and rp are set.
		analyzeIfNeeded();
	}
}
