/*
 * Photo editor whose initialize only sets up the filter panel and starts the delayed update
 * thread. When the job changes, it centres the preview's zoom bar and removes the fill and 200
 * buttons.
 */
package np.app.lqdlite.control;

import javafx.geometry.Pos;

import np.app.fixflick.control.PhotoEditor;
import np.app.fixflick.control.PhotoPreview;

import org.op.tools.fx.FxTools;
import org.op.video.job.Job;

public class PhotoEditorLite extends PhotoEditor
{
	@Override
	public void initialize()
	{
		initFilterPanel();
		startDelayedUpdateThread();
	}

	@Override
	public boolean setJob(Job job)
	{
		boolean wasChanged = super.setJob(job);
		// These changes are applied only when super reports that the job changed.
		if (wasChanged)
		{
			// lite specific
			((PhotoPreview) pPreview).fxHbZoom.setAlignment(Pos.CENTER);
			FxTools.removeControlFromParent(pPreview.fxRbFill);
			FxTools.removeControlFromParent(pPreview.fxRb200);
		}
		return wasChanged;
	}
}
