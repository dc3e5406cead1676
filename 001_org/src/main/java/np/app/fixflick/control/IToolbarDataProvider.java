/*
 * Supplies the toolbar with the active editor and the jobs it copies from, pastes to or resets.
 */
package np.app.fixflick.control;

import java.util.List;

import org.op.video.job.Job;

/**
 * Provides data for the toolbar
 *
 */
public interface IToolbarDataProvider {

	IEditor getActiveEditor();

	Job getSelectedJobForCopy();

	List<Job> getSelectedJobsForPasteReset();
}
